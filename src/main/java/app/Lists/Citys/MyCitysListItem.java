/*
 * Shows one city row in the saved-cities list and handles its delete and rename buttons. bind()
 * looks up the child views by resource name and stores the city's data without drawing most of it;
 * refresh() then lays out the button and temperature blocks and fills the views from that data.
 * reloadWeather() and setLoading() change the stored icon, temperature and loading flags, and a
 * later updateViews() or refresh() shows them. The two click listeners pass the tapped button to
 * the static deleteCity() and editCity(). These climb from the button to the owning row, read its
 * data index, and then change CityStore and the ScreenCities list.
 */
package app.Lists.Citys;

import ada.Addons.DialogUtils;
import ada.Addons.FontLoader;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppConstants;
import app.RootActivity;
import app.ResourceIds;
import app.ScreenState;
import app.Screens.Items.BarSearch;
import app.Screens.ScreenCities;
import app.WeatherApp;
import app.DataUpdate.UpdateHelper;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.UnitFormatter;
import app.cities.WeatherData;
import app.device.AnimationHelper;
import app.device.NetworkUtils;
import app.device.ScreenScaler;

import java.util.ArrayList;

public class MyCitysListItem extends RelativeLayout{

    /**
     * The four margins are static, so every row shares them, and each bind() writes them again.
     * updateButtonsMargin() picks a pair from them: buttonsMargin with tempShownMargin normally,
     * or buttonsHiddenMargin with tempHiddenMargin in edit mode.
     */
    public static int buttonsHiddenMargin = 0;
    public static int buttonsMargin = 0;
    public static int tempShownMargin = 0;
    public static int tempHiddenMargin = 0;

    /**
     * These three fields are public and are only set once bind() has found them, so they stay null
     * on a row that was never bound.
     */
    public ImageView deleteButton = null;
    public ImageView editButton = null;
    public RelativeLayout itemBackground = null;

    private TextView cityText = null;
    private TextView cityLocationText = null;
    private TextView countryText = null;
    private ImageView flagImage = null;
    private ProgressBar weatherProgress = null;
    private ImageView weatherImage = null;
    private TextView temperatureText = null;
    private ProgressBar temperatureProgress = null;
    private TextView temperatureGText = null;

    /**
     * These are the values updateViews() draws. cityKey "location" marks the current-location row,
     * which changes its margins and adds a suffix after the city name.
     */
    String cityKey, cityName, countryName, temperature, flagCode, weatherIcon;
    boolean weatherLoading, temperatureLoading;
    /**
     * indexData is this row's position in CityStore's city list, used by delete and rename to find
     * the entry. indexPosition is passed to the list's shiftIndices() after a delete.
     */
    int indexData = 0;
    int indexPosition = 0;

    public MyCitysListItem(Context context) {
        super(context);
    }

    public MyCitysListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCitysListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIndexData(int idxData){
        indexData = idxData;
    }

    public void setIndexPosition(int idxPosition){
        indexPosition = idxPosition;
    }

    public int getIndexData(){
        return indexData;
    }

    public int getIndexPosition(){
        return indexPosition;
    }

    /**
     * Must run before refresh(), updateViews() or updateButtonsMargin(), since those use the views
     * found here. Each view is found by its resource name through ResourceIds. The location
     * label's font is only set when an activity exists. Any Exception or OutOfMemoryError is
     * swallowed, so a failure midway leaves the later fields null. updateViews() then fails inside
     * its own try block and draws nothing.
     */
    public void bind(String cityKey, String cityName, String countryName, String flagCode, String temperature, String weatherIcon)
    {
        try {
            RootActivity mainActivity = WeatherApp.getActivity();
            itemBackground = (RelativeLayout) findViewById(ResourceIds.getViewId(mainActivity, "item_bg"));
            deleteButton = (ImageView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_button_delete"));
            editButton = (ImageView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_button_edit"));
            this.cityText = (TextView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_city"));
            cityLocationText = (TextView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_city_loc"));
            if(mainActivity != null)
            cityLocationText.setTypeface(FontLoader.loadDefaultFont(mainActivity));
            cityLocationText.setText("");

            this.countryText = (TextView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_country"));
            flagImage = (ImageView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_flag_image"));
            weatherProgress = (ProgressBar) findViewById(ResourceIds.getViewId(mainActivity, "all_table_weather_progress_bar"));
            weatherImage = (ImageView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_weather_image"));
            temperatureProgress = (ProgressBar) findViewById(ResourceIds.getViewId(mainActivity, "all_table_temperature_progress_bar"));
            temperatureText = (TextView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_temperature"));
            temperatureGText = (TextView) findViewById(ResourceIds.getViewId(mainActivity, "all_table_temperature_g"));

            // The shared listener instances below are attached here. They find the row again by
            // walking up from the tapped view, not through this reference.
            deleteButton.setOnClickListener(deleteClickListener);

            editButton.setOnClickListener(editClickListener);

            // The shared margins are recomputed from a dimension resource. The hidden temperature
            // margin is the negative of the button margin: with buttonsMargin = 40, edit mode
            // lowers the button margin from 40 to 0 and the temperature margin from 0 to -40, so
            // both blocks move by the same 40 pixels.
            ScreenScaler.layoutWeatherItem(this);
            buttonsHiddenMargin = 0;
            buttonsMargin = (int) (getResources().getDimension(ResourceIds.getDimenId(mainActivity,"nli_buttons_margin_right")));
            tempShownMargin = 0;
            tempHiddenMargin = -buttonsMargin;

            // Only the city name is drawn now. Country, flag, icon and temperature are stored for
            // updateViews(), and both loading flags are cleared so the data views show.
            this.cityText.setText(cityName);
            this.cityKey = cityKey;
            this.cityName = cityName;
            this.countryName = countryName;
            this.temperature = temperature;
            this.flagCode = flagCode;
            this.weatherIcon = weatherIcon;
            weatherLoading = false;
            temperatureLoading = false;
        }
        catch(Exception | OutOfMemoryError ignored){
        }
    }

    /**
     * Walks the saved city list and loads each entry's weather; the location entry is loaded under
     * the key "location". The first weather whose city id is a suffix of id supplies the new icon
     * name and temperature text. With no match, a null activity or a null list, the stored values
     * stay as they are. Nothing is redrawn here, so call updateViews() or refresh() afterwards.
     */
    public void reloadWeather(String id) {
        RootActivity mainActivity = WeatherApp.getActivity();
        if(mainActivity != null) {
            ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(mainActivity);
            if(cities != null) {
                for (CityStore.CityEntry entry : cities) {
                    String key = entry.getCityId();
                    if (entry.isLocation())
                        key = "location";

                    WeatherData weather = CityStore.loadCity(key, mainActivity);
                    if (weather != null && id.endsWith(weather.getCityId())) {
                        weatherIcon = CityFormatter.ConditionFormatter.getIconName(weather, mainActivity);
                        temperature = CityFormatter.ConditionFormatter.getTemperatureText(mainActivity, weather, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the weather and temperature loading flags together; updateViews() then shows the
     * progress bars in place of the icon and temperature.
     */
    public void setLoading(boolean show){
        weatherLoading = show;
        temperatureLoading = show;
    }

    /**
     * Hands the delete to AnimationHelper.runAfterAnimation as a Runnable, together with the
     * tapped view and activity. The Runnable passes this row's background so deleteCity() can tint
     * it.
     */
    OnClickListener deleteClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            AnimationHelper.runAfterAnimation(new Runnable() {

                @Override
                public void run() {

                    deleteCity(v, itemBackground);
                }
            }, v, WeatherApp.getActivity());
        }
    };

    /**
     * Same pattern as the delete listener, but it runs editCity() on the tapped view.
     */
    OnClickListener editClickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            AnimationHelper.runAfterAnimation(new Runnable() {

                @Override
                public void run() {
                    editCity(v);
                }
            }, v, WeatherApp.getActivity());
        }
    };

    /**
     * The row is taken to be the fourth ancestor of the button; a null ancestor on the way ends
     * the method with no effect. The row's indexData is read once, before the animation, and used
     * later in the end callback. The button id check means only the delete button starts a
     * removal.
     */
    public static void deleteCity(View v, RelativeLayout layout) {
        View mainParent = (View) v.getParent();
        if (mainParent != null) {
            mainParent = (View) mainParent.getParent();
            if (mainParent != null) {
                mainParent = (View) mainParent.getParent();
                if (mainParent != null) {
                    mainParent = (View) mainParent.getParent();

                    if (mainParent != null) {

                        final MyCitysListItem item = (MyCitysListItem) mainParent;
                        final int index = item.getIndexData();

                        if (v.getId() == ResourceIds.getViewId(WeatherApp.getActivity(), "all_table_button_delete")) {
                            try {
                                // The listener is removed first, so further taps during the 300 ms
                                // animation cannot start a second removal of the same row.
                                v.setOnClickListener(null);

                                ScreenCities.updateCityList();
                                layout.setBackgroundColor(AppConstants.colorBrightBlue);

                                // This animator has no update listener, so the pixel range it runs
                                // over is not used. It works as a 300 ms timer, and the real
                                // removal happens in onAnimationEnd.
                                ValueAnimator vAnimator = ValueAnimator.ofInt(0, WeatherApp.getActivity().getResources().getDisplayMetrics().widthPixels);
                                vAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                        RootActivity mainActivity = WeatherApp.getActivity();
                                        if (mainActivity != null) {
                                            // Adjusts the stored active-city index for the entry
                                            // about to be removed. Note the pre-decrement in the
                                            // second test. With currentCity = 3, removing index 0
                                            // sets the active city to 2, and removing index 2
                                            // resets it to 0. Removing index 1 matches neither
                                            // test and leaves it unchanged.
                                            int currentCity = CityStore.getCurrentIndex(mainActivity);
                                            if (index < currentCity - 1)
                                                Settings.setActiveCity(mainActivity, currentCity - 1);
                                            if (index == --currentCity)
                                                Settings.setActiveCity(mainActivity, 0);
                                            // The list is loaded again here because it may have
                                            // changed during the animation. The size check skips
                                            // the store removal if the index is no longer valid.
                                            ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(mainActivity);
                                            if (cities != null && cities.size() > index) {
                                                CityStore.removeCityAt(index, mainActivity);
                                            }
                                            ScreenCities screen = ScreenCities.get();
                                            if (screen != null) {
                                                // The view is detached from whatever parent holds
                                                // it. It is also dropped from the list's item
                                                // collection, and later rows have their indices
                                                // shifted so that their indexData matches the store
                                                // again.
                                                ViewManager vm = (ViewManager) item.getParent();
                                                if (vm != null) {
                                                    vm.removeView(item);
                                                }
                                                item.requestLayout();
                                                screen.cityList.requestLayout();
                                                screen.cityList.items.remove(item);
                                                screen.cityList.shiftIndices(item.getIndexData(), item.getIndexPosition());
                                                MyCitysList.setBottomViewHeight(false);
                                            }

                                            // Once the store has changed, the list is loaded once
                                            // more. If no cities remain, a click on the search
                                            // field is simulated and the active city goes back to
                                            // 0.
                                            UpdateHelper.requestAllUpdates(mainActivity);


                                            if ((cities = CityStore.loadCityList(mainActivity)) != null && cities.size() == 0) {
                                                //go to search
                                                BarSearch searchBar = BarSearch.get();
                                                if (searchBar != null)
                                                    searchBar.editText.performClick();
                                                Settings.setActiveCity(mainActivity, 0);
                                            }
                                        }
                                    }

                                });
                                vAnimator.setDuration(300);
                                vAnimator.start();
                            } catch (Exception ignored) {
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the row the same way deleteCity() does, through the fourth ancestor of the tapped
     * view, and reads its indexData. The rename dialog is built only when that index gives saved
     * weather and the tapped view is the edit button.
     */
    public static void editCity(final View view) {
        View mainParent = (View) view.getParent();
        if (mainParent != null) {
            mainParent = (View) mainParent.getParent();
            if (mainParent != null) {
                mainParent = (View) mainParent.getParent();
                if (mainParent != null) {
                    mainParent = (View) mainParent.getParent();

                    if (mainParent != null) {
                        RootActivity mainActivity = WeatherApp.getActivity();
                        if (mainActivity != null) {

                            final int index = ((MyCitysListItem) mainParent).getIndexData();
                            ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(mainActivity);
                            WeatherData weatherNow = null;
                            if (cities != null && cities.size() > index) {
                                String key = cities.get(index).getCityId();
                                if (cities.get(index).isLocation())
                                    key = "location";
                                weatherNow = CityStore.loadCity(key, mainActivity);
                            }
                            if (weatherNow != null && view.getId() == ResourceIds.getViewId(mainActivity, "all_table_button_edit")) {
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WeatherApp.getActivity(),
                                            DialogUtils.getDialogTheme());

                                    View dialoglayout = WeatherApp.getActivity().getLayoutInflater().inflate(ResourceIds.getLayoutId(mainActivity, "rename_dialog"),
                                            null);
                                    builder.setView(dialoglayout);

                                    final EditText editField = (EditText) dialoglayout.findViewById(ResourceIds.getViewId(mainActivity, "edit_field"));

                                    editField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                                    // Clearing the field and then appending the current display
                                    // name leaves the cursor after the text, ready for typing.
                                    editField.setText("");
                                    editField.append(weatherNow.getDisplayName());

                                    // Done saves the field's text as the city's custom name. It
                                    // reloads the city list when clicked, because the captured
                                    // index may point elsewhere by then; if the index is out of
                                    // range or the weather is missing, nothing is saved.
                                    // addCityToList receives the new name for the list display.
                                    builder.setPositiveButton(mainActivity.getResources().getString(ResourceIds.getStringId(mainActivity,"key_right_done")),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String newName = editField.getText().toString();

                                                    RootActivity mainActivity = WeatherApp.getActivity();
                                                    if (mainActivity != null) {
                                                        ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(mainActivity);

                                                        if (cities != null && cities.size() > index) {
                                                            String key = cities.get(index).getCityId();
                                                            if (cities.get(index).isLocation())
                                                                key = "location";

                                                            WeatherData weather = CityStore.loadCity(key, mainActivity);
                                                            if (weather != null) {
                                                                weather.setCustomName(newName);//ustaqvame ime po izbor ot potrebitelq
                                                                CityStore.saveCity(weather, mainActivity);
                                                                ScreenCities.addCityToList(weather.getCityId(), newName);
                                                            }
                                                        }
                                                    }

                                                }
                                            });
                                    // Cancel has an empty handler; the dialog closes with no
                                    // changes to the store.
                                    builder.setNegativeButton(mainActivity.getResources().getString(ResourceIds.getStringId(mainActivity,"key_right_cancel")),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    // Restore clears the custom name and saves the city. It then
                                    // passes getDisplayName() to the list, read after the clear,
                                    // and uses the same lookup and range checks as Done.
                                    builder.setNeutralButton(mainActivity.getResources().getString(ResourceIds.getStringId(mainActivity,"restore_button")),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {

                                                    RootActivity mainActivity = WeatherApp.getActivity();
                                                    if (mainActivity != null) {
                                                        ArrayList<CityStore.CityEntry> cities = CityStore.loadCityList(mainActivity);

                                                        if (cities != null && cities.size() > index) {
                                                            String key = cities.get(index).getCityId();
                                                            if (cities.get(index).isLocation())
                                                                key = "location";

                                                            WeatherData weather = CityStore.loadCity(key, mainActivity);
                                                            if (weather != null) {
                                                                weather.setCustomName(null);//vrushtame originalnoto ime
                                                                CityStore.saveCity(weather, mainActivity);
                                                                ScreenCities.addCityToList(weather.getCityId(), weather.getDisplayName());
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                    builder.setTitle(mainActivity.getResources().getString(ResourceIds.getStringId(mainActivity,"rename_title")));
                                    // Outside touches and cancel are blocked, and the key listener
                                    // below consumes Back. The dialog can only close through its
                                    // three buttons.
                                    builder.setCancelable(false);
                                    final AlertDialog dialog = builder.create();

                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                            // Returning true marks Back as handled, so it never
                                            // reaches the dialog's default handling; other keys go on
                                            // to the edit field.
                                            return i == KeyEvent.KEYCODE_BACK;
                                        }
                                    });
                                    // Asks for the keyboard to open as soon as the dialog window
                                    // shows.
                                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    // The dialog must be shown from the main thread. On any other
                                    // thread, showing it and focusing the field are posted to the
                                    // main looper, so the focus request comes after the show in
                                    // both paths.
                                    if (Looper.getMainLooper().equals(Looper.myLooper())) {
                                        dialog.show();
                                        editField.requestFocus();
                                    } else { //if is not the ui thread need to use a different method to show the popup window
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.show();
                                                editField.requestFocus();
                                            }
                                        });
                                    }
                                } catch (Exception ignored) {
                                }

                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * The location row always shows its temperature and buttons. Other rows hide the temperature
     * and collapse the button margin while ScreenState.citiesEditMode is set.
     */
    public void updateButtonsMargin(){
        try {
            RootActivity mainActivity = WeatherApp.getActivity();

            // Looks up the temperature and button containers and changes their existing layout
            // params in place. Setting the params again afterwards makes the new margins take
            // effect.
            RelativeLayout weatherTemp = (RelativeLayout) findViewById(ResourceIds.getViewId(mainActivity,"rlWeatherTemp"));
            LinearLayout weatherButtons = (LinearLayout) findViewById(ResourceIds.getViewId(mainActivity,"rlWeatherButtons"));
            RelativeLayout.LayoutParams cityButtons = (RelativeLayout.LayoutParams) weatherButtons.getLayoutParams();
            RelativeLayout.LayoutParams tempText = (RelativeLayout.LayoutParams) weatherTemp.getLayoutParams();

            // The match ignores case, so a row whose key is "Location" also counts as the location
            // row. A null cityKey throws here, and the catch leaves the layout as it was.
            if (cityKey.equalsIgnoreCase("location")) {
                cityButtons.rightMargin = buttonsMargin;
                tempText.rightMargin = tempShownMargin;
                weatherTemp.setAlpha(1);
            } else {
                if(ScreenState.citiesEditMode){
                    cityButtons.rightMargin = buttonsHiddenMargin;
                    tempText.rightMargin = tempHiddenMargin;
                    weatherTemp.setAlpha(0);
                }
                else{
                    cityButtons.rightMargin = buttonsMargin;
                    tempText.rightMargin = tempShownMargin;
                    weatherTemp.setAlpha(1);
                }
            }

            // Each updated params object is set back on its view so that a new layout pass uses
            // the changed margins.
            weatherTemp.setLayoutParams(tempText);
            weatherButtons.setLayoutParams(cityButtons);
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Draws the stored data into the views found by bind(). The loading flags first decide which
     * of each progress bar or content pair is shown. INVISIBLE is used instead of GONE, so the
     * hidden view keeps its space and the row does not shift. Visibility is only set when it
     * actually changes.
     */
    public void updateViews() {
        try {
            if (weatherLoading) {
                if (weatherProgress.getVisibility() != View.VISIBLE) {
                    weatherProgress.setVisibility(View.VISIBLE);
                }

                if (weatherImage.getVisibility() != View.INVISIBLE) {
                    weatherImage.setVisibility(View.INVISIBLE);
                }

            } else {
                if (weatherProgress.getVisibility() != View.INVISIBLE) {
                    weatherProgress.setVisibility(View.INVISIBLE);
                }

                if (weatherImage.getVisibility() != View.VISIBLE) {
                    weatherImage.setVisibility(View.VISIBLE);
                }
            }

            // The temperature value and the separate glyph view are shown and hidden together, so
            // one never appears without the other.
            if (temperatureLoading) {
                if (temperatureProgress.getVisibility() != View.VISIBLE) {
                    temperatureProgress.setVisibility(View.VISIBLE);
                }

                if (temperatureText.getVisibility() != View.INVISIBLE) {
                    temperatureText.setVisibility(View.INVISIBLE);
                }
                if (temperatureGText.getVisibility() != View.INVISIBLE) {
                    temperatureGText.setVisibility(View.INVISIBLE);
                }
            } else {
                if (temperatureProgress.getVisibility() != View.INVISIBLE) {
                    temperatureProgress.setVisibility(View.INVISIBLE);
                }

                if (temperatureText.getVisibility() != View.VISIBLE) {
                    temperatureText.setVisibility(View.VISIBLE);
                }
                if (temperatureGText.getVisibility() != View.VISIBLE) {
                    temperatureGText.setVisibility(View.VISIBLE);
                }
            }

            // flagCode selects the flag asset. When no drawable is found, the previous flag stays
            // in place.
            Drawable drawable = NetworkUtils.loadFlagAssetVariant(flagCode, true, WeatherApp.getActivity());
            // A null flagImage or a failure in any step before this one is caught at the end.
            // Every view set after the failed step then keeps its old content.
            if (drawable != null) flagImage.setImageDrawable(drawable);

            RootActivity mainActivity = WeatherApp.getActivity();

            if(mainActivity != null) {

                NetworkUtils.setWeatherIcon(weatherImage, weatherIcon, false, mainActivity);

                // The raw stored temperature is formatted first. The text colour comes from the
                // formatted string and is applied to both the number and the glyph, so they always
                // share a colour.
                String temperatureVal = UnitFormatter.TemperatureFormatter.formatTemperature(temperature, mainActivity);

                temperatureText.setText(temperatureVal);

                int color = UnitFormatter.TemperatureFormatter.temperatureColorLevel(temperatureVal, mainActivity);
                temperatureText.setTextColor(color);
                temperatureGText.setTextColor(color);
                cityLocationText.setTypeface(FontLoader.loadDefaultFont(mainActivity));
            }
            else{
            weatherImage.setImageDrawable(null);
            temperatureText.setText(" ");
            }

            cityText.setText(cityName);
            // The location row shows a suffix label. Its text bounds are measured with the label's
            // own size and typeface, and bounds.left is how far the glyph ink starts from the
            // drawing origin. A left padding of -bounds.left pulls the ink back to the view's
            // edge: with bounds.left = 3, the padding is -3.
            if (this.cityKey.equalsIgnoreCase("location")) {
                Paint paint = new Paint();
                Rect bounds = new Rect();
                String suffix = FontLoader.alphaSuffix(true);
                cityLocationText.setText(suffix);
                paint.setTextSize(cityLocationText.getTextSize());
                paint.setTypeface(cityLocationText.getTypeface());
                paint.getTextBounds(suffix, 0, suffix.length(), bounds);
                cityLocationText.setPadding(-bounds.left, 0, 0, 0);
            }
            else {
                cityLocationText.setText("");
                cityLocationText.setPadding(0, 0, 0, 0);
            }
            countryText.setText(countryName);
        } catch (Exception ignored) {
        }
    }

    /**
     * Margins are applied before the view contents, so both use the same cityKey and edit-mode
     * state when the row is redrawn.
     */
    public void refresh() {
        updateButtonsMargin();
        updateViews();
    }
}
