/*
 * Collects static device helpers for a weather app: network and screen-state checks, a watchdog
 * that schedules DataUpdateService through AlarmManager, a one-shot pressure reading stored in
 * Settings, store-link launching, drawable and flag loading, weather icon lookup, precipitation
 * classification, and text and angle conversions. Many methods read user choices from Settings,
 * such as mobile data, icon set, temperature unit, sensor and region option. Many also swallow
 * exceptions and return false, null or 0. getPrecipitationCode picks snow or rain from numeric
 * amounts, then passes a nonzero code to getPrecipIconCode, where the icon name can override it.
 * registerPressureListener and SensorListener work as a pair: the listener removes itself after
 * its first reading.
 */
package app.device;

import ada.Addons.InstallSource;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppConstants;
import app.DataUpdate.DataUpdateReceiver;
import app.DataUpdate.DataUpdateService;
import app.WeatherApp;
import app.cities.Settings;
import app.cities.UnitFormatter;
import ada.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NetworkUtils
{
  /**
   * Receives readings after registerPressureListener registers it; context must be set first,
   * because onSensorChanged uses it for both SensorManager and Settings.
   */
  public static class SensorListener implements SensorEventListener
  {
    /**
     * Assigned by registerPressureListener; if it stays null, onSensorChanged throws and the
     * exception is swallowed, so nothing is stored.
     */
    public Context context = null;

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Acts on the first reading only: it unregisters itself so no more events arrive, then stores
     * values[0] truncated to an int, so 1013.7 becomes 1013.
     */
    @Override public void onSensorChanged(SensorEvent event)
    {
      try
      {
        float values[] = event.values;
        Sensor sensor = event.sensor;
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // Unregistering happens before the store, so a failure in Settings still leaves the sensor
        // released.
        sensorManager.unregisterListener(this);
        Settings.setSensorValue(context, (int)values[0]);
      }
      catch (OutOfMemoryError e)
      {
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Checks whether DataUpdateService appears among running services for this package and, if it
   * does not, schedules a start through AlarmManager.
   */
  public static class ServiceMonitor
  {
    /**
     * The one class both the running check and the scheduled intent use, so they always refer to
     * the same service.
     */
    static final Class<?> serviceClass = DataUpdateService.class;

    /** Restarts service if service is stopped.
     * @return true if service restart scheduled, false otherwise. */
    public static boolean restartServiceIfStopped(Context context)
    {
      boolean result = false;

      try
      {
        // Any exception from the check or the scheduling leaves result false, so true means a
        // start was actually handed to AlarmManager.
        if (!isServiceRunning(serviceClass, context))
        {
          scheduleRestart(context);
          result = true;
        }
      }
      catch (Exception e)
      {
      }

      return result;
    }

    /**
     * Each element is preceded by AppConstants.lineSeparator, so non-empty output starts with a
     * separator; a null or empty array gives "".
     */
    public static String stackTraceToString(StackTraceElement[] stackTraceElements)
    {
      StringBuilder sb = new StringBuilder();

      if (stackTraceElements != null && (stackTraceElements.length > 0))
      {
        for (StackTraceElement stackTraceElement : stackTraceElements)
        {
          sb.append(AppConstants.lineSeparator).append(stackTraceElement.toString());
        }
      }

      return sb.toString();
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context)
    {
      boolean isRunning = false;

      try
      {
        String serviceName = serviceClass.getName();

        String packageName = context.getPackageName();

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for the whole list; a match needs the full class name equal and
        // the package name equal ignoring case.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
          String runningClassName = service.service.getClassName();
          String runningPackageName = service.service.getPackageName();

          if (serviceName.equals(runningClassName) && packageName.equalsIgnoreCase(runningPackageName))
          {
            isRunning = true;
            break;
          }
        }
      }
      catch (Exception e)
      {
      }

      return isRunning;
    }

    private static void scheduleRestart(Context context)
    {
      // The delay is added to currentTimeMillis(), so this is 10 milliseconds.
      scheduleServiceRestart(context, 10);
    }

    /** Schedules the service to be restarted delayMs milliseconds from now.
     * @param delayMs - delay in milliseconds */
    private static void scheduleServiceRestart(Context context, int delayMs)
    {
      DebugLog.trace("QWQ: isRunning restartService");

      try
      {
        Intent intent = new Intent(context, serviceClass);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Request code 1 with FLAG_ONE_SHOT makes the pending intent usable for a single send.
        PendingIntent pending = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_ONE_SHOT);

        // RTC_WAKEUP measures against wall-clock time and wakes the device, so the start fires
        // even while it sleeps.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs, pending);
      }
      catch (Exception e)
      {
        DebugLog.trace("QWQ: isRunning restartService e:" + e.getMessage());
      }
    }
  }

  /**
   * Returns false only when some IMPORTANCE_FOREGROUND process lists this package in pkgList; any
   * other case, including an empty list, gives true. A null list throws to the caller.
   */
  public static boolean isProcessInBackground(Context context)
  {
    boolean result = true;
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

    for (int i = 0; i < processes.size(); i++)
    {
      ActivityManager.RunningAppProcessInfo info = processes.get(i);

      if ((info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND))
      {
        for (String packageName : info.pkgList)
        {
          if (packageName.equals(context.getPackageName()))
          {
            result = false;
            break;
          }
        }
        // The inner break leaves only the package loop, so this second break is needed to stop
        // scanning processes.
        if (!result)
        {
          break;
        }
      }
    }
    return result;
  }

  /**
   * Compares the package of the top activity in the first running task with this package; true
   * means another app is on top. An empty task list leaves false. If getRunningTasks throws, the
   * answer comes from isProcessInBackground, and false if that throws too.
   */
  public static boolean isBackgroundApp(Context context)
  {
    boolean result = false;

    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

    try
    {
      // The first in the list of RunningTasks is always the foreground task.
      List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

      boolean appOnTop = true;

      if (!taskInfo.isEmpty())
      {
        if (!taskInfo.get(0).topActivity.getPackageName().equals(context.getPackageName()))
        {
          appOnTop = false;
        }
        result = !appOnTop;
      }
    }
    catch (Exception e)
    {
      DebugLog.trace("QWQ: detectBackgroundApp 1 e:" + e.getMessage());
      try
      {
        result = isProcessInBackground(context);
      }
      catch (Exception e2)
      {
        DebugLog.trace("QWQ: detectBackgroundApp 2 e:" + e2.getMessage());
      }
    }

    return result;
  }

  /**
   * On API 20 and later, one display in STATE_OFF is enough for true even if another is on; on
   * older versions the answer is the inverse of PowerManager.isScreenOn. Errors give false.
   */
  public static boolean isScreenOff(Context context)
  {
    boolean result = false;

    try
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
      {
        DisplayManager dm = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);

        for (Display display : dm.getDisplays())
        {
          if (display.getState() == Display.STATE_OFF)
          {
            result = true;
            break;
          }
        }
        if (result)
        {
          DebugLog.trace("QWQ: detectScreenOff off");
        }
        else
        {
          DebugLog.trace("QWQ: detectScreenOff on");
        }
      }
      else
      {
        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        boolean isScreenOn = powerManager.isScreenOn();

        if (isScreenOn)
        {
          DebugLog.trace("QWQ: detectScreenOff on");
        }
        else
        {
          DebugLog.trace("QWQ: detectScreenOff off");
          result = true;
        }
      }
    }
    catch (Exception e)
    {
      DebugLog.trace("QWQ: detectScreenOff e:" + e.getMessage());
    }
    return result;
  }

  /**
   * True only when the active network is Wi-Fi, or mobile with Settings.getMobile equal to 1. For
   * example, mobile with the setting 0 gives false, and so do no active network or any other
   * network type.
   */
  public static boolean isInternetEnabledWithSettings(Context context)
  {
    boolean result = false;
    boolean isWifi = false;
    boolean isMobile = false;

    try
    {
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo currentNetworkInfo = cm.getActiveNetworkInfo();

      if (currentNetworkInfo != null)
      {
        isWifi = currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        isMobile = currentNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
      }

      if (isMobile || isWifi)
      {
        boolean enableMobile = Settings.getMobile(context) == 1;
        // Wi-Fi needs no user setting, so it simply mirrors isWifi.
        boolean enableWifi = isWifi;

        if (enableMobile || enableWifi)
        {
          result = true;
        }
      }
    }
    catch (OutOfMemoryError e)
    {
    }
    catch (Exception e)
    {
      DebugLog.trace("QWQ: enabledInternetWithSettings e:" + e.getMessage());
    }
    return result;
  }

  /**
   * Unlike isInternetEnabledWithSettings, this scans every network rather than the active one,
   * ignores user settings, and also counts CONNECTING; it returns at the first match.
   */
  @SuppressWarnings("deprecation")
  public static boolean isInternetEnabled(Context context)
  {
    try
    {
      ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
      {
        Network[] networks = connectivityManager.getAllNetworks();
        for (Network network : networks)
        {
          NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
          if (networkInfo != null && networkInfo.getState() != null)
          {
            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED) || networkInfo.getState().equals(NetworkInfo.State.CONNECTING))
            {
              DebugLog.trace("internet enabledInternet true");
              return true;
            }
          }
        }
      }
      else
      {
        // The null check exists only in this branch; in the API 21 branch a null manager throws,
        // is caught, and gives false.
        if (connectivityManager != null)
        {
          NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
          if (infos != null)
          {
            for (NetworkInfo anInfo : infos)
            {
              if (anInfo.getState() == NetworkInfo.State.CONNECTED || anInfo.getState() == NetworkInfo.State.CONNECTING)
              {
                DebugLog.trace("internet enabledInternet true");
                return true;
              }
            }
          }
        }
      }
    }
    catch (OutOfMemoryError e)
    {
    }
    catch (Exception e)
    {
      DebugLog.trace("internet enabledInternet e:" + e.getMessage());
    }
    DebugLog.trace("internet enabledInternet false");
    return false;
  }

  /**
   * 160 dpi is the platform baseline density, so at 480 dpi, 10 dp gives 10 × 3 = 30 px.
   */
  public static float dpToPx(Context context, float valueDp)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return valueDp * (metrics.densityDpi / 160f);
  }

  /**
   * Builds a store URI for the store type from InstallSource, but only if that store's app package
   * is installed: getPackageInfo throws when it is absent, leaving storeUrl null. When storeUrl
   * stays null nothing opens, and launch errors are ignored.
   */
  @SuppressWarnings("deprecation")
  public static void openAppStore(Context context, String packageName, boolean fallbackToGooglePlay)
  {
    String storeUrl = null;

    // store type: 3 Samsung, 2 Amazon, 1 Google Play, 0 unknown
    int type;
    try
    {
      type = InstallSource.getStoreType(context);
    }
    catch (Exception e)
    {
      // If the store type cannot be read, no store is opened at all.
      return;
    }

    if (type == 3)
    {
      try
      {
        PackageManager pm = context.getPackageManager();
        // The PackageInfo is never used; the call is there only to throw when the package is
        // missing.
        @SuppressWarnings("unused") PackageInfo info = pm.getPackageInfo("com.sec.android.app.samsungapps", 0);
        storeUrl = "samsungapps://ProductDetail/" + packageName;
      }
      catch (Exception e)
      {
      }
    }

    if (type == 2)
    {
      try
      {
        PackageManager pm = context.getPackageManager();
        @SuppressWarnings("unused") PackageInfo info = pm.getPackageInfo("com.amazon.venezia", 0);
        storeUrl = "amzn://apps/android?p=" + packageName;
      }
      catch (Exception e)
      {
      }
    }

    if (type == 1)
    {
      try
      {
        PackageManager pm = context.getPackageManager();
        @SuppressWarnings("unused") PackageInfo info = pm.getPackageInfo("com.android.vending", 0);
        storeUrl = "market://details?id=" + packageName;
      }
      catch (Exception e)
      {
      }
    }

    // Only store type 0 with fallback allowed gets a link when the store app is missing: it falls
    // back to the http page. For types 1 to 3, a missing store app means nothing opens.
    if (type == 0 && fallbackToGooglePlay)
    {
      try
      {
        PackageManager pm = context.getPackageManager();
        @SuppressWarnings("unused") PackageInfo info = pm.getPackageInfo("com.android.vending", 0);
        storeUrl = "market://details?id=" + packageName;
      }
      catch (Exception e)
      {
        storeUrl = "http://play.google.com/store/apps/details?id=" + packageName;
      }
    }
    if (storeUrl != null)
    {
      try
      {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse(storeUrl));
        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity, for example an
        // application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        context.startActivity(intent);
      }
      catch (Exception e)
      {
      }
    }
  }

  /**
   * Each call registers a new listener; the value reaches Settings later, when the first event
   * arrives. Without a pressure sensor nothing is registered and the stored value stays as it was.
   */
  @SuppressWarnings("deprecation")
  public static void registerPressureListener(Context context)
  {
    SensorListener listener = new SensorListener();
    listener.context = context;
    SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
    if (pressureSensor != null)
    {
      sensorManager.registerListener(listener, pressureSensor, SensorManager.SENSOR_DELAY_UI);
    }
  }

  public static String currentLanguage()
  {
    return Locale.getDefault().getLanguage();
  }

  /**
   * Uppercases the first character and every character after a space, comma, period, hyphen or
   * semicolon, lowercases the rest, and trims the result. For example, "new york-city" becomes
   * "New York-City". A null input throws.
   */
  public static String toTitleCase(String s)
  {
    final String ACTIONABLE_DELIMITERS = " ,.-;";

    StringBuilder sb = new StringBuilder();
    boolean capNext = true;

    for (int i = 0; i < s.length(); i++)
    {
      if (capNext)
      {
        sb.append(Character.toUpperCase(s.charAt(i)));
      }
      else
      {
        sb.append(Character.toLowerCase(s.charAt(i)));
      }
      // Set after appending, so a delimiter affects only the character that follows it.
      capNext = (ACTIONABLE_DELIMITERS.indexOf(s.charAt(i)) >= 0);
    }

    return sb.toString().trim();
  }

  // image
  @SuppressWarnings("deprecation")
  public static Drawable loadDrawable(int resId, Context context)
  {
    return loadDrawableRes(resId, context, true);
  }

  /**
   * Both branches load the same way, with the application context's theme on API 21 and later;
   * isSupport only decides whether OutOfMemoryError is also swallowed. A null context or a missing
   * resource gives null.
   */
  @SuppressWarnings("deprecation") public static Drawable loadDrawableRes(int resourceId, Context context, boolean isSupport)
  {
    Drawable result = null;

    if (isSupport)
    {
      try
      {
        if (context != null)
        {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
            result = context.getResources().getDrawable(resourceId, context.getApplicationContext().getTheme());
          }
          else
          {
            result = context.getResources().getDrawable(resourceId);
          }
        }
      }
      catch (OutOfMemoryError e)
      {
      }
      catch (Exception e)
      {
      }
    }
    else
    {
      try
      {
        if (context != null)
        {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
          {
            result = context.getResources().getDrawable(resourceId, context.getApplicationContext().getTheme());
          }
          else
          {
            result = context.getResources().getDrawable(resourceId);
          }
        }
      }
      catch (Exception e)
      {
      }
    }
    return result;
  }

  public static Drawable loadFlagAsset(String countryCode, Context context)
  {
    return loadFlagAssetVariant(countryCode, false, context);
  }

  /**
   * Opens flags/s/ (small) or flags/b/ z_flag_ plus the lowercased code plus .png from assets. A
   * null code is treated as empty. Only IOException and OutOfMemoryError are caught; a missing
   * asset gives null.
   */
  public static Drawable loadFlagAssetVariant(String countryCode, boolean isSmall, Context context)
  {
    Drawable result = null;
    try
    {
      InputStream stream = null;
      if (context != null)
      {
        String variant = isSmall ? "flags/s/z_flag_" : "flags/b/z_flag_";
        countryCode = countryCode == null ? "" : countryCode;
        stream = context.getAssets().open(variant + countryCode.toLowerCase() + ".png");
        result = Drawable.createFromStream(stream, null);
        stream.close();
      }
    }
    catch (IOException e)
    {
    }
    catch (OutOfMemoryError e)
    {
    }
    return result;
  }

  /**
   * getIconResId returns 0 when no drawable matches; the image is then cleared rather than left
   * showing the previous icon. A null iconName also clears it.
   */
  public static void setWeatherIcon(ImageView view, String iconName, boolean isMini, Context context)
  {
    try
    {
      int resourceId = 0;
      if (iconName != null)
      {
        resourceId = getIconResId(iconName, isMini, context);
      }

      if (resourceId > 0)
      {
        view.setImageResource(resourceId);
      }
      else
      {
        view.setImageDrawable(null);
      }
    }
    catch (OutOfMemoryError e)
    {
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Icon setting 1 selects the second prefix; 0 and any other value fall back to the default.
   */
  public static String getIconPrefix(Context context)
  {
    String iconPrefix = "_weather_icon_";

    int icons = Settings.getIcons(context);
    switch (icons)
    {
      case 0:
        iconPrefix = "_weather_icon_";
        break;
      case 1:
        iconPrefix = "_weather_icon2_";
        break;
      default:
        iconPrefix = "_weather_icon_";
        break;
    }
    return iconPrefix;
  }

  /**
   * Builds the drawable name from the prefix, then "s_" for mini icons, then the lowercased name.
   * With setting 1, mini and "Rain" that is "_weather_icon2_s_rain". getIdentifier returns 0 when
   * nothing matches, and a null iconName throws.
   */
  public static int getIconResId(String iconName, boolean miniIcon, Context context)
  {
    int resourceId;

    Resources resources = context.getResources();
    String packageName = context.getPackageName();
    if (miniIcon)
    {
      resourceId = resources.getIdentifier(getIconPrefix(context) + "s_" + iconName.toLowerCase(), "drawable", packageName);
    }
    else
    {
      resourceId = resources.getIdentifier(getIconPrefix(context) + iconName.toLowerCase(), "drawable", packageName);
    }
    return resourceId;
  }

  public static boolean isRussianLocale()
  {
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    return language.equalsIgnoreCase("ru");
  }

  /**
   * Takes the top of the visible display frame and the top of the content view from the activity
   * WeatherApp supplies, and returns the absolute difference. If any step fails, the result is 0.
   */
  public static int getStatusBarHeight()
  {
    int height = 0;
    try
    {
      Rect frame = new Rect();
      Activity activity = WeatherApp.getActivity();
      Window win = activity.getWindow();
      win.getDecorView().getWindowVisibleDisplayFrame(frame);
      int statusBarHeight = frame.top;
      int contentViewTop = win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

      // With frame.top 72 and content top 0 this is -72, which Math.abs turns into 72.
      int titleBarHeight = contentViewTop - statusBarHeight;

      height = Math.abs(titleBarHeight);
    }
    catch (Exception e)
    {
    }

    return height;
  }

  public static float toRadiansFloat(float value)
  {
    // Multiplies by pi/180, so 90 gives pi/2.
    return AppConstants.floatPi * value / 180.0f;
  }

  public static double toRadians(double value)
  {
    // 180.0f is a float literal, but it is promoted to double here and 180 is exact in both types.
    return AppConstants.doublePi * value / 180.0f;
  }

  public static double toDegrees(double value)
  {
    return value * 180.0f / AppConstants.doublePi;
  }

  /**
   * Maps icon_name to a precipitation kind: nine rain names give 1, three snow names give -1, and
   * any other name keeps defaultIconCode. A null map or a missing icon_name throws inside the try
   * and also keeps the default.
   */
  public static int getPrecipIconCode(HashMap<String, String> data, int defaultIconCode)
  {
    int iconCode = defaultIconCode;
    try
    {
      String iconName = data.get("icon_name");

      boolean rain = false;
      boolean snow = false;

      if (iconName.equalsIgnoreCase("hail"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("heavy_rain"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("rain"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("night_thunderstorms"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("night_sprinkles"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("severe_tstorms"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("showers"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("sprinkles"))
      {
        rain = true;
      }
      if (iconName.equalsIgnoreCase("tstorms"))
      {
        rain = true;
      }

      if (iconName.equalsIgnoreCase("heavy_snow"))
      {
        snow = true;
      }
      if (iconName.equalsIgnoreCase("light_snow"))
      {
        snow = true;
      }
      if (iconName.equalsIgnoreCase("snow"))
      {
        snow = true;
      }

      if (snow)
      {
        int iconCodeSnow = -1;
        iconCode = iconCodeSnow;
      }

      // Runs after the snow assignment, so rain wins whenever both flags are set.
      if (rain)
      {
        int iconCodeRain = 1;
        iconCode = iconCodeRain;
      }
    }
    catch (OutOfMemoryError e)
    {
    }
    catch (Exception e)
    {
    }

    return iconCode;
  }

  /**
   * Treats a missing, empty, "*" or "-" amount as -1, meaning absent. It returns -1 when snow is
   * present and greater than rain, 1 when rain is present and at least equal to snow, and 0 when
   * neither is present. A nonzero result is then refined by getPrecipIconCode. A number that
   * cannot be parsed throws NumberFormatException to the caller.
   */
  public static int getPrecipitationCode(HashMap<String, String> data)
  {
    float snowFall = -1;
    String snow = data.get("snowfall");
    if (snow != null && !snow.equalsIgnoreCase("") && !snow.equalsIgnoreCase("*") && !snow.equalsIgnoreCase("-"))
    {
      snowFall = Float.parseFloat(snow);
    }

    float rainFall = -1;
    String rain = data.get("rainfall");
    if (rain != null && !rain.equalsIgnoreCase("") && !rain.equalsIgnoreCase("*") && !rain.equalsIgnoreCase("-"))
    {
      rainFall = Float.parseFloat(rain);
    }

    // The setting is read through DataUpdateReceiver.getContext, not a context passed in by the
    // caller.
    int temperatureUnit = Settings.getTemp(DataUpdateReceiver.getContext());
    // When the temperature setting is 0, snowfall and rainfall are both scaled by 25.4 before
    // they are compared, so the same amounts win with either setting.
    if (temperatureUnit == 0)
    {
      boolean fromInToMm = true;

      if (fromInToMm)
      {

        if (snowFall != -1)
        {
          snowFall = snowFall * 25.4f;
        }

        if (rainFall != -1)
        {
          rainFall = rainFall * 25.4f;
        }
      }
    }

    int iconCode = 0;

    // With snow 2.0 and rain absent (-1), rain is below snow, so the code is -1.
    if (snowFall != -1 && rainFall < snowFall)
    {
      int iconCodeSnow = -1;
      iconCode = iconCodeSnow;
    }

    // The iconCode == 0 test keeps a snow result from being overwritten. On a tie such as 1.0 and
    // 1.0 the snow test fails, so rain wins here.
    if (iconCode == 0 && rainFall != -1 && rainFall >= snowFall)
    {
      int iconCodeRain = 1;
      iconCode = iconCodeRain;
    }

    if (iconCode != 0)
    {
      iconCode = getPrecipIconCode(data, iconCode);
    }

    return iconCode;
  }

  /**
   * The color level is computed from the final text, including the degree sign when showUnits is
   * true.
   */
  public static void setTemperatureText(TextView textView, String temperature, boolean showUnits, Context context)
  {
    String text = UnitFormatter.TemperatureFormatter.formatTemperature(temperature, context);
    if (showUnits)
    {
      text = text + "\u00B0";
    }
    textView.setText(text);
    int color = UnitFormatter.TemperatureFormatter.temperatureColorLevel(text, context);
    textView.setTextColor(color);
  }

  /**
   * True when at least one activity handles ACTION_RECOGNIZE_SPEECH. The query uses WeatherApp's
   * current activity, so if that fails, the caught exception gives false.
   */
  public static boolean hasSpeechRecognizer()
  {
    boolean result = false;

    try
    {
      Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
      Activity activity = WeatherApp.getActivity();
      PackageManager pm = activity.getPackageManager();
      List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);

      if (resolveInfos.size() != 0)
      {
        result = true;
      }
    }
    catch (Exception e)
    {
    }

    return result;
  }

  /**
   * Needs both a pressure sensor on the device and Settings.getSensor returning a value other than
   * 0.
   */
  public static boolean isPressureSensorEnabled(Context context)
  {
    boolean result = false;
    SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    Sensor pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);

    if (pressureSensor != null)
    {
      boolean enabled = Settings.getSensor(context) != 0;
      if (enabled)
      {
        result = true;
      }
    }

    return result;
  }

  /**
   * A code is returned only with a Russian default locale, a non-null context, and a district or
   * area matching one of the two fixed names. Settings.getCrimea 0 gives "RU", 1 gives "UA", and
   * any other value gives null. A null district throws.
   */
  public static String getCountryCode(String area, String district, Context context)
  {
    String code = null;

    if (isRussianLocale())
    {
      if (context != null)
      {
        if (district.equalsIgnoreCase("Автономная Республика Крым") || area.equalsIgnoreCase("Севастополь"))
        {
          int crimea = Settings.getCrimea(context);

          if (crimea == 0)
          {
            code = "RU";
          }
          if (crimea == 1)
          {
            code = "UA";
          }
        }
      }
    }

    return code;
  }

  /**
   * Takes district before area, the reverse of getCountryCode's order. The conditions are the
   * same, and it returns the matching country name instead of a code.
   */
  public static String getCountryName(String district, String area, Context context)
  {
    String name = null;

    if (isRussianLocale())
    {
      if (context != null)
      {
        if (district.equalsIgnoreCase("Автономная Республика Крым") || area.equalsIgnoreCase("Севастополь"))
        {
          int crimea = Settings.getCrimea(context);

          if (crimea == 0)
          {
            name = "Россия";
          }
          if (crimea == 1)
          {
            name = "Украина";
          }
        }
      }
    }

    return name;
  }

  public static int measureTextWidth(String text, Paint paint)
  {
    Rect bounds = new Rect();
    paint.getTextBounds(text, 0, text.length(), bounds);
    // Adding bounds.left counts the leading offset, so the value is the right edge of the text
    // bounds.
    return bounds.left + bounds.width(); //get full text bounds
  }

  /**
   * Title-cases the lowercased input. In Russian, a known two-letter form with a period becomes
   * three letters, so "Пн." gives "Пнд". If the last space-separated word is longer than 3
   * characters, the earlier words are kept and the last is cut to 3 characters plus a period, so
   * "monday" gives "Mon.".
   */
  public static String abbreviateWeekday(String localWeekDay)
  {
    String result = NetworkUtils.toTitleCase(localWeekDay.toLowerCase());

    // Split before the Russian replacement, so the length test below uses the title-cased text;
    // when it fires, its abbreviation replaces any Russian result. An empty input splits to one
    // empty word and passes through unchanged.
    String words[] = result.split(" ");

    boolean isRu = NetworkUtils.currentLanguage().equalsIgnoreCase("ru");

    if (isRu)
    {
      if (result.equalsIgnoreCase("ПН."))
      {
        result = "Пнд";
      }
      else if (result.equalsIgnoreCase("ВТ."))
      {
        result = "Втр";
      }
      else if (result.equalsIgnoreCase("СР."))
      {
        result = "Срд";
      }
      else if (result.equalsIgnoreCase("ЧТ."))
      {
        result = "Чтв";
      }
      else if (result.equalsIgnoreCase("ПТ."))
      {
        result = "Птн";
      }
      else if (result.equalsIgnoreCase("СБ."))
      {
        result = "Сбт";
      }
      else if (result.equalsIgnoreCase("ВС."))
      {
        result = "Вск";
      }
    }

    if (words[words.length - 1].length() > 3)
    {
      int i = 0;
      String abbreviated = "";
      // After this loop i equals words.length - 1, so the checks below read the last word.
      for (i = 0; i < words.length - 1; i++)
      {
        abbreviated = abbreviated + words[i];
        abbreviated = abbreviated + " ";
      }
      if (words[i].length() > 0)
      {
        abbreviated = abbreviated + words[i].charAt(0);
      }
      if (words[i].length() > 1)
      {
        abbreviated = abbreviated + words[i].charAt(1);
      }
      if (words[i].length() > 2)
      {
        abbreviated = abbreviated + words[i].charAt(2);
      }
      abbreviated = abbreviated + ".";
      result = abbreviated;
    }

    return result;
  }
}
