/*
 * Shows the live wallpaper's preference screen from an XML resource, keeps each preference's
 * summary set to its current value, and while resumed copies changed values into
 * WallpaperSettings. Groups are walked recursively, so nested categories get summaries too.
 */
package app.Wallpaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;

import app.ResourceIds;
import app.WeatherApp;
import app.cities.WallpaperSettings;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class MyWallpaper_Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The preference screen reads and writes this default store, so its listener sees every change
     * made here.
     */
    static SharedPreferences defaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Registering in onResume and unregistering in onPause means only a visible screen reacts to
     * changes.
     */
    @Override protected void onResume() {
        super.onResume();
        defaultPrefs(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override protected void onPause() {
        super.onPause();
        defaultPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    private void applySummaries(Preference pref) {

        if (pref instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) pref;

            for (int i = 0; i < group.getPreferenceCount(); i++) {
                applySummaries(group.getPreference(i));
            }
        }
        else
            updateSummary(pref);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void updateSummary(Preference pref) {

        if (pref instanceof ListPreference) {
            // The summary shows the selected entry's label rather than its stored value.
            pref.setSummary(((ListPreference) pref).getEntry());
        }

        if (pref instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) pref;

            String title = pref.getTitle().toString();
            // Any text preference whose title contains "password", in any case, shows a mask
            // instead of its text.
            if (title.toLowerCase().contains("password"))
                pref.setSummary("******");
            else
                pref.setSummary(editTextPreference.getText());
        }

        if (pref instanceof MultiSelectListPreference) {
            // The set prints in Java collection form, for example "[a, b]".
            pref.setSummary(((MultiSelectListPreference) pref).getValues().toString());
        }
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

        // get and update value
        Preference pref = findPreference(key);

        // A key with no preference on this screen gives null, which no instanceof check matches,
        // so no summary is set.
        updateSummary(pref);

        if(key.equalsIgnoreCase("atmos")) {

            boolean atmosphere = prefs.getBoolean(key, true);

            // The checkbox is stored as 1 or 0; a missing value counts as on.
            WallpaperSettings.setAtmos(this, atmosphere ? 1 : 0);
        }
        else {

            // Every other key is read as a string; speedX, speedY and quality are parsed to int,
            // and a non-numeric value throws NumberFormatException.
            String value = prefs.getString(key, null);

            if (key.equalsIgnoreCase("speedX"))
                WallpaperSettings.setSpeedX(this, Integer.parseInt(value));

            if (key.equalsIgnoreCase("speedY"))
                WallpaperSettings.setSpeedY(this, Integer.parseInt(value));

            if (key.equalsIgnoreCase("quality"))
                WallpaperSettings.setQuality(this, Integer.parseInt(value));
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure building the screen is logged and finishes the activity.
        try {
            setContentView(ResourceIds.getLayoutId(this,"app_wallpaper"));
            addPreferencesFromResource(ResourceIds.getXmlId(this,"my_wallpaper_preferences"));
            // Summaries are filled once after the screen is built; later changes go through
            // onSharedPreferenceChanged.
            applySummaries(getPreferenceScreen());

            WeatherApp.createAd(this, ResourceIds.getViewId(this,"layoutUp"), null,true);
        } catch (Exception e) {
            Log.e("MyWallpaper_Settings", "Cannot build the settings screen", e);
            finish();
        }
    }
}
