/*
 * Keeps four integer wallpaper settings, speedX, speedY, quality and atmos, in one preference
 * group through PrefsHelper. Each setter stores its value unchanged, with no range check. Each
 * getter reads with getInt2. When that read returns -1, the getter writes a default back and
 * returns it: speedX 1, speedY 0, quality 2 and atmos 1. Every exception is swallowed.
 */
package app.cities;

import ada.Addons.PrefsHelper;

import android.content.Context;

public class WallpaperSettings {
    public static void setSpeedX(Context c, int speedX)
    {
        PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "speedX", speedX);
    }
    
    public static int getSpeedX(Context c)
    {
        // Starts at 0, so a failing read returns 0 instead of a default.
        int speed = 0;
        try
        {
            speed = PrefsHelper.getInt2(c, "com.deluxeware.weathernow.datawallv2", "speedX");
            // If getInt2 gives -1 and the putInt below then throws, the assignment after it is
            // skipped and -1 is returned.
            if (speed == -1)
            {
                PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "speedX", 1);
                speed = 1;
            }
        }
        catch(Exception e){}

        return speed;
    }

    public static void setSpeedY(Context c, int speedY)
    {
        PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "speedY", speedY);
    }
    
    public static int getSpeedY(Context c)
    {
        int speed = 0;
        try
        {
            speed = PrefsHelper.getInt2(c, "com.deluxeware.weathernow.datawallv2", "speedY");
            if (speed == -1)
            {
                PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "speedY", 0);
                speed = 0;
            }
        }
        catch(Exception e){}

        return speed;
    }

    public static void setQuality(Context c, int quality)
    {
        PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "quality", quality);
    }
    
    public static int getQuality(Context c)
    {
        int quality = 0;
        try
        {
            quality = PrefsHelper.getInt2(c, "com.deluxeware.weathernow.datawallv2", "quality");
            if (quality == -1)
            {
                PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "quality", 2);
                quality = 2;
            }
        }
        catch(Exception e){}

        return quality;
    }

    public static void setAtmos(Context c, int atmos)
    {
        PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "atmos", atmos);
    }
    
    public static int getAtmos(Context c)
    {
        int atmos = 0;
        try
        {
            atmos = PrefsHelper.getInt2(c, "com.deluxeware.weathernow.datawallv2", "atmos");
            if (atmos == -1)
            {
                PrefsHelper.putInt(c, "com.deluxeware.weathernow.datawallv2", "atmos", 1);
                atmos = 1;
            }
        }
        catch(Exception e){}

        return atmos;
    }
}
