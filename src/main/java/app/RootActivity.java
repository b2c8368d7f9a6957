/*
 * Root Android activity that sends its lifecycle callbacks on to the ad, permission, intent-state
 * and settings-screen handlers. Creation starts the crash-reporting kit, sets the activity up
 * through the helper, hides the ad container and initializes ads. Each gain of window focus
 * re-reads intent state and starts InfoLib, passing a flag that is true only on the first focus
 * after creation. Resume and pause skip both helper and ad calls while AdManager.adVisible is set.
 */
package app;

import ada.Addons.AdManager;
import ada.Addons.IntentState;
import ada.Addons.PermissionHelper;
import ada.Info.InfoLib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import app.Screens.Items.BarSearch;
import app.Screens.ScreenSettings;

import com.crash.reporting.CrashKit;

import sdk.kits.core.init.KitInitializer;

public class RootActivity extends Activity {
    /**
     * Stays true from onCreate until the first focus gain, so InfoLib.start sees true once per
     * activity instance.
     */
    boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception from kit initialization is swallowed, so failed crash-reporting setup does
        // not stop creation.
        try {
            KitInitializer.initialize(this, new CrashKit());
        } catch (Exception ignored) {
        }

        RootActivityHelper.setUpActivity(this);
        try {
            // The view id is resolved by name at runtime; a null view is left alone and any lookup
            // or cast exception is ignored.
            RelativeLayout adsLayout = (RelativeLayout) findViewById(
                    ResourceIds.getViewId(this, "app_root_add"));
            if (adsLayout != null) {
                adsLayout.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }

        firstLaunch = true;
        AdManager.init(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus does nothing, while every regain re-reads the intent.
        if (hasFocus) {
            IntentState.restoreFromIntent(getIntent());
            InfoLib.start(this, firstLaunch);
            firstLaunch = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent() still returns the old intent here, so the new one is passed in directly.
        IntentState.restoreFromIntent(intent);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        IntentState.restoreFromIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an ad is visible, neither ads nor the helper are resumed here, and onPause skips
        // them in the same way.
        if (!AdManager.adVisible) {
            AdManager.resumeAds(this);
            RootActivityHelper.onResumeActivity(this);
        }
    }

    @Override
    protected void onPause() {
        if (!AdManager.adVisible) {
            RootActivityHelper.onPauseActivity(this);
            AdManager.pauseAds(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        RootActivityHelper.onDestroyActivity(this);
        AdManager.destroyAds(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 5555 refreshes the settings wallpaper status, and every other code goes to
        // BarSearch.
        if (requestCode == 5555) {
            ScreenSettings.updateWallpaperStatus();
        } else {
            BarSearch.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are forwarded only while the settings screen is current and its instance exists;
        // the superclass result is returned either way.
        if (ScreenState.currentScreen == AppScreens.ScreenId.SCREEN_SETTINGS) {
            ScreenSettings sc = ScreenSettings.get();
            if (sc != null) {
                sc.handleMenuItem(item);
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (ScreenState.currentScreen == AppScreens.ScreenId.SCREEN_SETTINGS) {
            ScreenSettings sc = ScreenSettings.get();
            if (sc != null) {
                sc.buildContextMenu(menu, v, menuInfo);
            }
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        if (ScreenState.currentScreen == AppScreens.ScreenId.SCREEN_SETTINGS) {
            ScreenSettings sc = ScreenSettings.get();
            if (sc != null) {
                sc.clearAllHighlights();
            }
        }
    }
}
