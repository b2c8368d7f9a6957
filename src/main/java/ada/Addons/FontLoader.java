/*
 * Hands out four sans-serif weights as lazily created, shared typefaces, plus the platform default
 * face and the location marker put before a city name. Each getter is synchronized, so the first
 * caller creates the face and every later caller gets that same instance.
 */
package ada.Addons;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typefaces of the screens. The app ships no font files, so the faces come from the system
 * sans-serif families; each is created once and reused.
 */
public class FontLoader {

    /**
     * Prefix put before the name of the location city; drawn with loadDefaultFont.
     */
    private static final String LOCATION_GLYPH = "\u27A4";

    private static Typeface regular = null;
    private static Typeface light = null;
    private static Typeface medium = null;
    private static Typeface thin = null;

    public static synchronized Typeface getRegularFont(Context context) {
        // A family name resolves to a system face, and a weight the device lacks resolves to a
        // platform fallback face.
        if (regular == null)
            regular = Typeface.create("sans-serif", Typeface.NORMAL);
        return regular;
    }

    public static synchronized Typeface getLightFont(Context context) {
        if (light == null)
            light = Typeface.create("sans-serif-light", Typeface.NORMAL);
        return light;
    }

    public static synchronized Typeface getMediumFont(Context context) {
        if (medium == null)
            medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        return medium;
    }

    public static synchronized Typeface getThinFont(Context context) {
        if (thin == null)
            thin = Typeface.create("sans-serif-thin", Typeface.NORMAL);
        return thin;
    }

    /**
     * The system default face, which holds the location glyph.
     */
    public static Typeface loadDefaultFont(Context context) {
        return Typeface.DEFAULT;
    }

    /**
     * One location glyph for the location city, an empty string for any other city.
     */
    public static String alphaSuffix(boolean isLocation) {
        // Callers join this onto the city name, so a city that is not the location city keeps its
        // name unchanged.
        return isLocation ? LOCATION_GLYPH : "";
    }
}
