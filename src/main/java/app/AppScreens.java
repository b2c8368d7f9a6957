/*
 * Holds no state or logic, only two enums whose constants the navigator, the bars and the screens
 * pass to one another, as the alerts close button does with
 * WeatherApp.setScreenWithFlag(SCREEN_ALERTS_OUT, true).
 */
package app;

/**
 * Screen ids and slide directions shared by the navigator, the bars and the screens.
 */
public class AppScreens {

    /**
     * SCREEN_NONE is the state before the first screen is shown, SCREEN_RUN the first-run overlay.
     * SCREEN_CITIES_FROM_SEARCH is only a navigation request (back from search results); the
     * navigator stores it as SCREEN_CITIES. SCREEN_ALERTS_IN/OUT open and close the alerts overlay
     * and never become the current screen.
     */
    public enum ScreenId {
        SCREEN_NONE,
        SCREEN_RUN,
        SCREEN_HOME,
        SCREEN_FORECAST,
        SCREEN_MAPS,
        SCREEN_CITIES,
        SCREEN_CITIES_FROM_SEARCH,
        SCREEN_SETTINGS,
        SCREEN_SEARCH,
        SCREEN_ALERTS_IN,
        SCREEN_ALERTS_OUT
    }

    /**
     * Direction in which a screen or bar slides in or out.
     */
    public enum ScreenRequest {
        FROM_LEFT_TO_RIGHT,
        FROM_RIGHT_TO_LEFT
    }
}
