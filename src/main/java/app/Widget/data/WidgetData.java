/*
 * Holds a widget's type and city key. The constructor and setCity turn a null city into "", and
 * getCity does the same for objects that Gson fills by setting fields directly.
 */
package app.Widget.data;

/**
 * One home-screen widget: its type (2 to 10, one per widget class W1 to W9) and the key of the
 * city it shows, as CityStore stores cities ("location" for the tracked-location city, "" while
 * no city is assigned). Stored as Gson JSON by WidgetStore.
 */
public class WidgetData {

	private int type;
	private String city;

	public WidgetData(int type, String city) {
		this.type = type;
		setCity(city);
	}

	public int getType() {
		return type;
	}

	/**
	 * Never null, so callers can compare it right away.
	 */
	public String getCity() {
		return (city == null) ? "" : city;
	}

	public void setCity(String city) {
		this.city = (city == null) ? "" : city;
	}
}
