/*
 * Binds a list of search hits to ListView rows and keeps one row highlighted. getView inflates or
 * reuses a row, colours it by comparing its position with selectedPosition, fills four text fields
 * and stores the position as the add button's tag. A row tap goes to selectRow, which moves the
 * highlight through refreshHighlight and then updates the search screen from BarSearch.results at
 * the same index. The add button passes through a busy flag and an animation before
 * addCityFromView stores that city, so the adapter's list and BarSearch.results must share their
 * order.
 */
package app.Lists.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConstants;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenNavigator;
import app.Screens.Items.BarSearch;
import app.Screens.ScreenSearch;
import app.WeatherApp;
import app.cities.CityStore;
import app.cities.UnitFormatter;
import app.cities.WeatherData;
import app.device.AnimationHelper;
import app.device.ScreenScaler;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	Context context;
	int previousSelected = 0;
	/**
	 * Index of the highlighted row; -1, as set by reset(), means no row is highlighted.
	 */
	int selectedPosition = 0;
	
	
	ArrayList<SearchResult> results;
	LayoutInflater inflater;
	
	/**
	 * The list that last asked for a row. refreshHighlight needs it, and it stays null until
	 * getView first runs.
	 */
	ListView listView = null;
	
	View.OnClickListener itemClickListener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    {
	    	selectRow(v);
        }
	};
	

	public SearchResultAdapter(Context context, ArrayList<SearchResult> results) {
		super();
		// Runs after the field initializers, so both selection indexes start at -1 rather than 0.
		reset();
		this.context = context;
		this.results = results;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Any parent other than a ListView throws ClassCastException here, outside the try.
		listView = (ListView) parent;
		
		RootActivity activity = WeatherApp.getActivity();
		SearchResult result;

		View finalView = null;

		// Without a recycled row a new one is inflated and scaled; if that throws, null is
		// returned instead of a row.
		if (convertView == null) {
			try
			{
					convertView = inflater.inflate(
							ResourceIds.getLayoutId(activity, "view_search_list_item_search_by"), 
							parent, false);

					finalView = convertView;

					ScreenScaler.layoutSearchItem(finalView);				
			}
			catch (Exception e)
			{
				return null;
			}

		} else
			finalView = convertView;
		
		
		// Recycled rows keep their old colour, so it is set on every bind; #00FFFFFF has zero
		// alpha and is transparent.
		if (position == selectedPosition)
            convertView.setBackgroundColor(AppConstants.colorBrightBlue);
        else
            convertView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		
		
	
		result = getResult(position);

		TextView city = (TextView) finalView
				.findViewById(ResourceIds.getViewId(activity, "search_table_item_city"));
		city.setText(result.city);
		
		TextView state = (TextView) finalView
				.findViewById(ResourceIds.getViewId(activity, "search_table_item_state"));
		state.setText(result.state);
		
		TextView country = (TextView) finalView
				.findViewById(ResourceIds.getViewId(activity, "search_table_item_country"));
		country.setText(result.country);
		
		TextView distance = (TextView) finalView
				.findViewById(ResourceIds.getViewId(activity, "search_table_item_distance"));
		
		// A non-empty distance gets one decimal place and the unit appended; a null or empty
		// distance is written as is.
		if (result.distance != null && !result.distance.isEmpty())
		{			
			if(activity != null) {
				
				String formattedDistance = UnitFormatter.formatOneDecimal(result.distance, activity);
				String unit = UnitFormatter.getDistanceUnit(activity);
				String distanceText = formattedDistance + " " + unit;
				distance.setText(distanceText);
			}
		}
		else
		{			
			distance.setText(result.distance);	
		}				
		
		ImageButton addButton = (ImageButton) finalView.findViewById(ResourceIds.getViewId(activity, "search_table_item_button_add"));
		// The row position is stored on the button; selectRow() and addCityFromView() read it
		// back as an Integer.
		addButton.setTag(position);
		// Re-attaching the listener here also restores the one that addButtonListener removes
		// after a click.
		addButton.setOnClickListener(addButtonListener);
		
		finalView.setOnClickListener(itemClickListener);
		return finalView;
	}

	SearchResult getResult(int position) {
		return (SearchResult) getItem(position);
	}

	
	/**
	 * Returns the attached child for a visible position, a fresh detached row for one scrolled out
	 * of view, and null when the position is out of range, including -1. Example: a first visible
	 * position of 5 with 4 children makes the last visible position 8, so position 7 is child 2.
	 */
	public View getVisibleView(int position, ListView  listView)
	{
		View view = null;
		if(position<listView.getCount() && position >=0)
		{
		    int firstListItemPosition = listView.getFirstVisiblePosition();
		    int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		    if (position < firstListItemPosition || position > lastListItemPosition ) 
		    {
		        view = listView.getAdapter().getView(position, null, listView);
		    } 
		    else 
		    {
		        final int childIndex = position - firstListItemPosition;
		        view = listView.getChildAt(childIndex);
		    }
		}
	    return view;
	}
	
	
	
	public void reset()
	{
		previousSelected = -1;
		selectedPosition = -1;
		busy = false;
	}
	
	/**
	 * Repaints the two rows directly instead of notifying the list, so both indexes must already
	 * be updated.
	 */
	public void refreshHighlight()
	{		

		
		
		View oldSelected = getVisibleView(previousSelected, listView);
        View newSelected = getVisibleView(selectedPosition, listView);
    
        
        if (oldSelected != null)
            oldSelected.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        if (newSelected != null)
            newSelected.setBackgroundColor(AppConstants.colorBrightBlue);
	}
	
	
	
	public void selectRow(View view)
	{
		BarSearch.setSearchMode(false);
		RootActivity activity = WeatherApp.getActivity();
		ImageButton addButton = (ImageButton) view.findViewById(ResourceIds.getViewId(activity, "search_table_item_button_add"));
		Integer position = (Integer) addButton.getTag();
		
		// The highlight moves before the bounds checks, so an index past the end of
		// BarSearch.results is highlighted but starts no search.
		previousSelected = selectedPosition;
		selectedPosition = position;
		refreshHighlight();
		
		
	
        
        
    	if(BarSearch.results == null || BarSearch.results.size() == 0)
    		return;
    	
    	if(position >= BarSearch.results.size())
    		return;
    	
    	if(position < 0)
    		return;		
		WeatherData data = BarSearch.results.get(position);
			
		ScreenSearch.updateSearch(Float.valueOf(data.getLatitude()).floatValue(), Float.valueOf(data.getLongitude()).floatValue(), data.getName());
        
	}
	
	
	/**
	 * Set when an add starts and cleared only after addCityFromView runs, so taps in between are
	 * ignored.
	 */
	volatile boolean busy = false;
	View.OnClickListener addButtonListener = new View.OnClickListener()
	{
	    public void onClick(final View view)
	    {
	    	if (busy == true) // do nothing while busy;
			{
				Toast.makeText(WeatherApp.getActivity(), "+", Toast.LENGTH_SHORT);
				return;
			}
	    	busy = true;
	    	
	    	// The button cannot fire again until getView binds its row anew.
	    	view.setOnClickListener(null);
	    	
	    	RelativeLayout parentLayout = (RelativeLayout) view.getParent();
	    	
	    	if (parentLayout != null)
	    	{
    			Drawable background = parentLayout.getBackground();
    			
    			int color = 0;
    			if (background instanceof ColorDrawable)
    				color = ((ColorDrawable)background).getColor();
	    		// A background that is not a ColorDrawable leaves color at 0. A row that is not
	    		// already in the highlight colour is selected first, so the search follows the
	    		// city being added.
	    		if (color != AppConstants.colorBrightBlue)
	    			selectRow(parentLayout);
	    	}
	    	
	    	// Both the add and the clearing of busy wait for AnimationHelper to run this runnable
	    	// for the view.
	    	Runnable runnable = new Runnable() 
        	{
        		public void run()
        		{
        			addCityFromView(view);
        			busy = false;
        		}
        	};
        	AnimationHelper.runAfterAnimation(runnable, view, WeatherApp.getActivity());
        }
	};
	
	
	/**
	 * view is the add button, whose tag holds the row position. A positive result from addCity
	 * leaves search mode and opens the city list. Any exception, such as one from a negative
	 * index, is swallowed.
	 */
	public void addCityFromView(View view)
	{
		try
		{
			Integer position = (Integer) view.getTag();
	    	if(BarSearch.results == null || BarSearch.results.size() <= position)
	    		return;
	    	
	    	WeatherData data = BarSearch.results.get(position);
			if(data != null) {
				int added = CityStore.addCity(data, false, WeatherApp.getActivity());
				if(added > 0)
				{					
					BarSearch.setSearchMode(false);
		    		ScreenNavigator.openCitiesFromSearch();
				}
			}
		}
		catch (Exception e) {}
	}

}
