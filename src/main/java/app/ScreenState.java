/*
 * Static screen ids and flags shared by navigation and activity lifecycle code.
 */
package app;

public class ScreenState {

    public static AppScreens.ScreenId currentScreen = AppScreens.ScreenId.SCREEN_NONE;
    public static AppScreens.ScreenId previousScreen = AppScreens.ScreenId.SCREEN_NONE;
    public static boolean citiesEditMode = false;
    public static boolean homeDetailsOpen = false;

}
