/*
 * Holds one search hit as four strings, city, state, country and distance, all set once by the
 * constructor.
 */
package app.Lists.search;

public class SearchResult {
	String city = null;
	String state = null;
	String country = null;
	String distance = null;
	
	public SearchResult(String city, String state, String country, String distance)
	{
		this.city = city;
		this.state = state;
		this.country = country;		
		this.distance = distance;
	}
}
