/*
 * Receives broadcast intents that drive weather refreshes and routes each one to a running
 * foreground service, else to a running update service, else to UpdateController in this
 * receiver's own call. UpdateController runs either a refresh of every saved city or a refresh of
 * one city, each on a new background thread. Two volatile flags make a second request of the same
 * kind return at once. Cities queued for a request live in the shared pendingCities list.
 * UpdateHelper performs the network request with retries and pushes progress to the screens on the
 * main thread, while WidgetUpdater reads stored widget records and forwards refresh calls by
 * widget type.
 */
package app.DataUpdate;

import ada.Addons.DialogUtils;
import ada.Addons.MyFabric;
import ada.Info.InfoLib;

import ada.debug.DebugLog;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import app.AppConstants;
import app.RootActivity;
import app.Screens.Items.BarCities;
import app.Screens.Items.BarInfo;
import app.Screens.ScreenCities;
import app.Screens.ScreenHome;
import app.WeatherApp;
import app.Widget.Widgets.W1.W1;
import app.Widget.Widgets.W2.W2;
import app.Widget.Widgets.W3.W3;
import app.Widget.Widgets.W4.W4;
import app.Widget.Widgets.W5.W5;
import app.Widget.Widgets.W6.W6;
import app.Widget.Widgets.W7.W7;
import app.Widget.Widgets.W8.W8;
import app.Widget.Widgets.W9.W9;
import app.Widget.data.WidgetData;
import app.Widget.data.WidgetStore;
import app.cities.CitySearch;
import app.cities.CityStore;
import app.cities.RequestHeaders;
import app.cities.Settings;
import app.cities.WeatherData;
import app.cities.WeatherParser;
import app.device.HttpFetcher;
import app.device.NetworkUtils;
import app.report.CityTasks;
import app.report.WeatherNotifier;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.mutable.MutableInt;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataUpdateReceiver extends BroadcastReceiver {

    // Cities waiting for a weather request
    public static CopyOnWriteArrayList<CityUpdate> pendingCities = new CopyOnWriteArrayList<>();

    /**
     * The body is empty, so every call here only evaluates its arguments. For example, the
     * isServiceRunning query built into the message in onReceive still runs.
     */
    public static void log(Context context, String message)
    {
    }

    /**
     * Picks the first live instance in a fixed order: the foreground notification service, then
     * the update service, then the activity, and null when none is alive. Background threads call
     * it again at each step rather than keeping one result, so the context used can change in the
     * middle of an update if an instance appears or disappears.
     */
    public static Context getContext()
    {
        if(ForegroundNotificationService.getInstance() != null)
            return ForegroundNotificationService.getInstance();
        if(DataUpdateService.getInstance() != null)
            return DataUpdateService.getInstance();
        if(WeatherApp.getActivity() != null)
            return WeatherApp.getActivity();
        return null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // Only traces; execution continues with the null context.
        if (context == null)
            DebugLog.trace("WWW onReceive:"+context);

        ForegroundNotificationService foregroundService = ForegroundNotificationService.getInstance();
        // A live foreground service takes precedence. The update service is checked only when it
        // is absent, and only when both are absent does this receiver handle the intent itself.
        if (foregroundService != null) {

            DebugLog.trace("WWW ForegroundNotificationService");

            log(context, "onReceive ForegroundNotificationService "+isServiceRunning(context, ForegroundNotificationService.class));

            // The running service handles the intent itself
            foregroundService.handleIntent(intent);
        } else {
            DataUpdateService updateService = DataUpdateService.getInstance();

            if (updateService != null) {
                DebugLog.trace("WWW DataUpdateService");
                log(context, "onReceive DataUpdateService "+isServiceRunning(context, DataUpdateService.class));

                updateService.handleIntent(intent);
            }
            else {
                DebugLog.trace("WWW standart");
                log(context, "onReceive standart");
                // At boot no service or activity exists, so getContext() gives null; the service
                // is restarted with the receiving context.
                NetworkUtils.ServiceMonitor.restartServiceIfStopped(context);
                // UpdateController does not receive this receiver's context; it calls getContext
                // on its own at each step.
                UpdateController.handleIntent(intent);
            }
        }

    }

    // True when the given service of this package runs in the foreground
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        boolean result = false;
        try
        {
            String serviceName = serviceClass.getName();
            String packageName = context.getPackageName();

            // Any exception, for example from the system service lookup or the cast, leaves the
            // answer false.
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service record rather than a truncated
            // list.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            result = false;
            for (ActivityManager.RunningServiceInfo service : runningServices) {

                String runningServiceClassName = service.service.getClassName();
                String runningServicePackageName = service.service.getPackageName();

                // The class name must match exactly, while the package comparison ignores case. A
                // matching entry that is not in the foreground does not count, and the loop keeps
                // scanning, so any later foreground match still sets true.
                boolean running = serviceName.equals(runningServiceClassName) && packageName.equalsIgnoreCase(runningServicePackageName);

                if (running && service.foreground) {
                    result = true;
                }
            }
        }
        catch (Exception e){
            result = false;
        }

        return result;
    }

    /**
     * One queued city request. It holds the city key (a city id, or "location" for the location
     * entry) and the request parameters string handed to the fetcher. It also holds two flags that
     * startUpdateAll uses to decide whether the network request is made.
     */
    public static class CityUpdate{
        public String city;
        public String status;

        /**
         * Set when at least one widget showed this city when it was queued.
         */
        public boolean widgetsUpdated = false;
        public boolean cached = false;

        /**
         * A null status becomes the empty string, and both values are copied into new String
         * instances. A null cityID throws NullPointerException in the String constructor.
         */
        public CityUpdate(String cityID, String status){
            this.city = new String(cityID);
            if( status == null)
                status = "";
            this.status = new String(status);
        }
    }


    /**
     * Reads widget records from WidgetStore and forwards refresh calls. Four booleans pass
     * unchanged to the per-type updateWidget.
     */
    public static class WidgetUpdater
    {
        /**
         * Snapshot of one stored widget: its id, the type that selects the widget class, and the
         * city key, which is compared ignoring case.
         */
        public static class WidgetInfo{
            int widgetId;
            int type;
            String cityName;
        }

        /**
         * Parses each stored id string and loads its record. An id that does not parse stays -1
         * and is still looked up, so it is added only if a record exists for -1. Any exception or
         * OutOfMemoryError stops the scan and returns the widgets gathered so far, possibly an
         * empty list, never null.
         */
        public static ArrayList<WidgetInfo> getWidgetList(Context context)
        {
            ArrayList<WidgetInfo> widgetList = new ArrayList<>();

            try {
                for (String widget : WidgetStore.getWidgetIds(context)) {
                    int widgetId = -1;
                    try {
                        widgetId = Integer.parseInt(widget);
                    }
                    catch (Exception ee)
                    {
                    }
                    WidgetData widgetData = WidgetStore.getWidget(widgetId, context);
                    if (widgetData != null) {

                        int widgetType = widgetData.getType();
                        String widgetCity = widgetData.getCity();

                        WidgetInfo info = new WidgetInfo();
                        info.widgetId = widgetId;
                        info.type = widgetType;
                        // A null stored city throws here, which lands in the outer catch and ends
                        // the scan for every remaining widget.
                        info.cityName = new String(widgetCity);
                        widgetList.add(info);
                    }
                }
            }catch (Exception e){

            }catch (OutOfMemoryError er) {
            }
            return widgetList;
        }

        /**
         * Same scan as getWidgetList, but it keeps only records whose city equals the argument
         * ignoring case. For example, an argument of "location" matches a widget stored with
         * "Location". A null stored city throws in equalsIgnoreCase and ends the scan through the
         * outer catch.
         */
        public static ArrayList<WidgetInfo> getWidgetsByCity(Context context, String city)
        {
            ArrayList<WidgetInfo> widgetList = new ArrayList<>();

            try {
                for (String widget : WidgetStore.getWidgetIds(context)) {
                    int widgetId = -1;
                    try {
                        widgetId = Integer.parseInt(widget);
                    }
                    catch (Exception ee)
                    {
                    }

                    WidgetData widgetData = WidgetStore.getWidget(widgetId, context);
                    if (widgetData != null) {

                        int widgetType = widgetData.getType();
                        String widgetCity = widgetData.getCity();

                        if(widgetCity.equalsIgnoreCase(city)) {

                            WidgetInfo info = new WidgetInfo();
                            info.widgetId = widgetId;
                            info.type = widgetType;
                            info.cityName = new String(widgetCity);
                            widgetList.add(info);
                        }
                    }
                }
            }catch (Exception e){

            }catch (OutOfMemoryError er) {
            }
            return widgetList;
        }

        /**
         * Refreshes every listed widget whose city matches ignoring case, with update, setData and
         * rebuildUI all false. It reports whether any widget matched, and startUpdateAll stores
         * that result as widgetsUpdated. A null city throws NullPointerException.
         */
        public static boolean updateCity(ArrayList<WidgetInfo> widgets, Context context, String city, boolean manualUpdate)
        {
            boolean updated = false;
            for (WidgetInfo widget: widgets) {
                if(city.equalsIgnoreCase(widget.cityName))
                {
                    updateWidget(context, widget.type, widget.widgetId, manualUpdate);
                    updated = true;
                }
            }
            return updated;
        }

        /**
         * Refreshes every listed widget with update, setData and rebuildUI false, passing only
         * manualUpdate through.
         */
        public static void updateAllWidgets(ArrayList<WidgetInfo> widgets, Context context, boolean manualUpdate)
        {
            updateWidgetList(widgets, context, false, false, false, manualUpdate);
        }

        public static void updateWidgetList(ArrayList<WidgetInfo> widgets, Context context, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate)
        {
           // A null or empty list does nothing.
           if ( widgets != null)
            for (WidgetInfo widget: widgets
            ) {
                dispatchWidgetUpdate(context, widget.type, widget.widgetId, update, setData, rebuildUI, manualUpdate);
            }
        }

        private static void updateWidget(Context context, int widgetType, int widgetId, boolean manualUpdate) {

           dispatchWidgetUpdate(context, widgetType, widgetId, false, false, false, manualUpdate);
        }

        /**
         * Each type goes to the widget class W1 to W9 that declares it as its TYPE. Any other type
         * is ignored.
         */
        private static void dispatchWidgetUpdate(Context context, int widgetType, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
            switch (widgetType) {
                case W1.TYPE:
                    W1.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W2.TYPE:
                    W2.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W3.TYPE:
                    W3.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W4.TYPE:
                    W4.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W5.TYPE:
                    W5.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W6.TYPE:
                    W6.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W7.TYPE:
                    W7.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W8.TYPE:
                    W8.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                case W9.TYPE:
                    W9.updateWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Performs the weather request with retries, and applies progress changes to the screens on
     * the main thread.
     */
    public static class UpdateHelper {

        // Result: 1 success, 2 or 3 request error, 4 data rejected by the parser
        private static int requestUpdate(Context c, String city, String status, int retry_delay, int limit_retry_delay) {
            // Starts at 3 so that an exception from the fetch or the parse returns a request
            // error, which updateWithRetry treats as retryable.
            int resultRequest = 3;
            try
            {
                MutableInt rcode = new MutableInt();
                // The fetcher reports its outcome through rcode rather than through the returned
                // data. The two delay arguments pass through unchanged; updateWithRetry supplies
                // the connect and read timeouts from AppConstants.
                String data = HttpFetcher.fetchUrl(c, retry_delay, limit_retry_delay, RequestHeaders.AppType.APP, status, rcode);
                int responseCode = rcode.intValue();

                switch (responseCode) {
                    case 1:
                        // A fetch code of 1 still depends on the parser: a null result from
                        // parseWeather counts as success (1), and a non-null result as rejected
                        // data (4). Fetch code 3 maps to 2, and code 4 or any other code maps to
                        // 3.
                        resultRequest = WeatherParser.parseWeather(city, data, c) == null ? 1 : 4;
                        break;
                    case 3:
                        resultRequest = 2;
                        break;
                    case 4:
                        resultRequest = 3;
                        break;

                    default:
                        resultRequest = 3;
                        break;
                }
            }
            catch (Exception e)
            {
                return resultRequest;
            }
            return resultRequest;
        }

        // Retries up to three times on request errors
        public static boolean updateWithRetry(Context context,  String city, String status)
        {
            int resultRequest;
            // Counts only request errors (2 or 3). A rejected parse (4) returns false at once,
            // without another attempt.
            int failedAttempts = 0;
            try {
                // The loop ends only through its returns, with one request per pass. For example,
                // results 3, 2, 3 give false after the third request, while 2, 1 gives true on the
                // second.
                do {
                    resultRequest = requestUpdate(context, city, status, AppConstants.updateConnectTimeoutMs, AppConstants.updateReadTimeoutMs);

                    if (resultRequest == 1) {
                        return true;
                    } else if (resultRequest == 4) {
                        return false;
                    } else if (resultRequest == 2 || resultRequest == 3) {
                        failedAttempts++;
                        if (failedAttempts >= 3) {

                            // The connection error dialog appears only when an activity exists and
                            // the app is not reported as in the background. Otherwise the failure
                            // is only traced.
                            if(WeatherApp.getActivity() != null)
                            {
                                boolean bAppInBackground = NetworkUtils.isBackgroundApp(context);

                                DebugLog.trace("QWQ: CONNECTION ERROR fg:"+bAppInBackground);
                                log(context, "CONNECTION ERROR fg:"+bAppInBackground);
                                if(!bAppInBackground)
                                {
                                    DialogUtils.showConnectionError();
                                }
                            }


                            return false;
                        }
                    }

                } while (true);

            } catch (Exception e) {
                // An exception, including one raised on the dialog path, ends the loop without
                // further attempts.
                log(context, "CONNECTION ERROR e:"+e.getMessage());
                return false;
            }catch (OutOfMemoryError er) {
                return false;
            }
        }


        /**
         * Does nothing without an activity. On the main thread it applies the change directly.
         * From any other thread it posts the change to the activity and returns without waiting,
         * so the caller must not change the list afterwards.
         */
        static void updateUiOnMain(ArrayList<CityUpdate> cities, boolean enabled)
        {
            final RootActivity activity = WeatherApp.getActivity();

            if(activity == null) return ;
            if(Looper.getMainLooper().getThread()== Thread.currentThread())
                applyUiUpdate(cities, enabled);
            else
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyUiUpdate(cities, enabled);
                    }
                });
        }

        static void applyUiUpdate(ArrayList<CityUpdate> cities, boolean enabled)
        {
            try
            {
                // Sets the home screen progress state from enabled and refreshes the cities screen
                // animation before adding each city. Any exception is traced, and the remaining
                // cities are skipped.
                ScreenHome.setUpdateTextProgress(enabled);
                ScreenCities.updateProgressAnimation();
                for (CityUpdate update: cities
                     ) {
                    ScreenCities.addCity(update.city);
                }
            }
            catch (Exception e)
            {
                DebugLog.trace("setUpdateRootIN e:" + e.getMessage());
            }catch (OutOfMemoryError er) {
            }
        }

        /**
         * Same thread handling as updateUiOnMain, but for one city.
         */
        static void updateUiForCity(String city, boolean enabled, boolean updateProgress)
        {
            final RootActivity activity = WeatherApp.getActivity();

            if(activity == null) return ;
            if(Looper.getMainLooper().getThread()== Thread.currentThread())
                applyUiForCity(city, enabled, updateProgress);
            else
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyUiForCity(city, enabled, updateProgress);
                    }
                });
        }

        static void applyUiForCity(String city, boolean enabled, boolean updateProgress)
        {
            try
            {
                // The progress state and animation change only when updateProgress is true. The
                // city is added and the info bar refreshed in either case.
                if(updateProgress)
                {
                    ScreenHome.setUpdateTextProgress(enabled);
                    ScreenCities.updateProgressAnimation();
                }
                ScreenCities.addCity(city);
                BarInfo.setInfo(false);

            }
            catch (Exception e)
            {
                DebugLog.trace("setUpdateRootIN e:" + e.getMessage());
            }catch (OutOfMemoryError er) {
            }
        }

    }

    /**
     * Handles intents when no service handles them, and runs the two background update flows.
     * onceRunning and allRunning are independent, so a single-city run and an all-cities run can
     * overlap and share pendingCities.
     */
    public static  class  UpdateController {

        /**
         * Each flag is set before its worker thread starts and cleared on that thread's return
         * paths. A request arriving while its flag is set returns without work.
         */
        static volatile Boolean onceRunning = false;
        static volatile Boolean allRunning = false;
        public static void handleIntent(Intent intent)
        {
            // An intent without an action makes action null, and the equals call then throws
            // NullPointerException.
            String action= intent.getAction();
            DebugLog.trace("QWQ: onReceive "+action);

            // Boot-completed and package-changed only restart the service and schedule the
            // repeating alarm. Any other action, while the screen is off, only sends scheduled
            // reports. With the screen on, the once action updates one city and every other action
            // updates all cities.
            if(action.equals(Intent.ACTION_BOOT_COMPLETED)||action.equals(Intent.ACTION_PACKAGE_CHANGED))
            {
                NetworkUtils.ServiceMonitor.restartServiceIfStopped(getContext());
                MyAlarmReceiver.scheduleRepeatingAlarm(getContext());
            }
            else
            {
                WeatherApp.getActivity();

                if(NetworkUtils.isScreenOff(getContext()))
                {
                    WeatherNotifier.sendScheduledReports(getContext());
                }
                else {

                    if (action.equalsIgnoreCase("dataupdateserviceWNA03action_update_once")) {
                        DebugLog.trace("qwe onReceive UpdateOnceCity");

                        updateOnceCity(intent);
                    } else {
                        DebugLog.trace("qwe onReceive UpdateAllCity");
                        startUpdateAll();
                        // Runs on the caller's thread right after startUpdateAll returns, even
                        // when an all-cities run was already going. It can therefore overlap with
                        // the CityTasks.process calls made inside the worker thread.
                        CityTasks.process(getContext());
                    }
                }
            }
        }

        public static void startUpdateAll()
        {
            if(allRunning )
            {
                DebugLog.trace("qwe onReceive UpdateAllCity already");

                return;
            }
            // Set on the calling thread before the worker exists, so a later call returns early
            // even if the worker has not started yet.
            allRunning = true;
            Thread allUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {

                        CityTasks.process(getContext());
                        InfoLib.init(getContext());

                        // The widget list is read once and reused for the per-city refreshes, so
                        // widgets added during the run are missed by those refreshes.
                        ArrayList<WidgetUpdater.WidgetInfo> widgetList = WidgetUpdater.getWidgetList(getContext());

                        boolean bnew = MyFabric.checkUpdate(getContext());
                        // When checkUpdate returns true, no city is requested. The run processes
                        // tasks, clears progress for whatever is pending, refreshes every widget
                        // with update set, sends reports and ends.
                        if(bnew) {
                            CityTasks.process(getContext());
                            UpdateHelper.updateUiOnMain(new ArrayList<CityUpdate>(pendingCities), false);
                            WidgetUpdater.updateWidgetList(widgetList, getContext(), true, false, false, false);
                            allRunning = false;

                            WeatherNotifier.sendScheduledReports(getContext());


                            return;
                        }

                        // Cleared only after that early exit, so entries left by a single-city run
                        // are dropped here.
                        pendingCities.clear();


                        ArrayList<CityStore.CityEntry> cityList = CityStore.loadCityList(getContext());
                        if ((cityList != null) && (cityList.size() > 0)) {
                            boolean bHasLocationCity = false;

                            for (CityStore.CityEntry entry : cityList
                            ) {
                                String cityid = entry.getCityId();

                                // The location entry is stored and looked up under the key
                                // "location" instead of its city id. Its presence is remembered
                                // for the location check after the loop.
                                if (entry.isLocation()) {
                                    bHasLocationCity = true;
                                    cityid = "location";
                                }

                                WeatherData w = CityStore.findCity(cityid, getContext(), true);
                                if (w == null)
                                    continue;

                                String wNeedUpdate = w.getUpdateTime();

                                String requestParams = InfoLib.checkUpdate(w.getCityId(), wNeedUpdate, getContext(), Settings.isAlertsEnabled(getContext()));
                                // A null answer means this city needs no request: its widgets are
                                // refreshed with manualUpdate false, and the loop moves on.
                                if (requestParams == null) {
                                    WidgetUpdater.updateCity(widgetList, getContext(), cityid, false);
                                    continue;
                                }

                                boolean bfullupdate = requestParams.equalsIgnoreCase(InfoLib.upd());
                                boolean bsub = requestParams.equalsIgnoreCase(InfoLib.sub());
                                boolean bcor = requestParams.equalsIgnoreCase(InfoLib.cor());
                                // A run ends at this city when the answer equals one of the three
                                // InfoLib marker strings, or when the internet is unavailable by
                                // the settings check. All widgets are re-read and refreshed, with
                                // the three comparisons passed as update, setData and rebuildUI.
                                // Pending entries are flushed to the UI and cleared, and later
                                // cities are not examined.
                                if ((bfullupdate || bcor || bsub || !NetworkUtils.isInternetEnabledWithSettings(getContext()))) {
                                    WidgetUpdater.updateWidgetList(WidgetUpdater.getWidgetList(getContext()), getContext(), bfullupdate, bsub, bcor, false);
                                    CityTasks.process(getContext());

                                    ArrayList<CityUpdate> collected = new ArrayList<CityUpdate>(pendingCities);
                                    pendingCities.clear();
                                    UpdateHelper.updateUiOnMain(collected, false);
                                    allRunning = false;
                                    WeatherNotifier.sendScheduledReports(getContext());

                                    return;
                                } else {
                                    // Otherwise the answer string becomes the request parameters.
                                    // The city's widgets are refreshed with manualUpdate true
                                    // while it is queued.
                                    CityUpdate update = new CityUpdate(cityid, requestParams);
                                    update.widgetsUpdated = WidgetUpdater.updateCity(widgetList, getContext(), cityid, true);

                                    update.cached = CityTasks.isCached(getContext(), cityid);
                                    pendingCities.add(update);
                                }

                            }
                            // Nothing was queued. With a location city, reports are sent here only
                            // when onLocationChanged returns false.
                            if (pendingCities.size() == 0) {
                                if (bHasLocationCity) {
                                    if (!onLocationChanged(DataUpdateService.getLastLocation())) {
                                        WeatherNotifier.sendScheduledReports(getContext());
                                    }
                                }
                                else
                                {
                                    WeatherNotifier.sendScheduledReports(getContext());
                                }

                                allRunning = false;
                                return;
                            } else {

                                boolean bAppInBackground = NetworkUtils.isBackgroundApp(getContext());

                                DebugLog.trace("qwe detectBackgroundApp "+bAppInBackground);

                                UpdateHelper.updateUiOnMain(new ArrayList<CityUpdate>(pendingCities), true);
                                ArrayList<CityUpdate> pendingSnapshot = new ArrayList<CityUpdate>(pendingCities);

                                for (CityUpdate pending : pendingSnapshot) {
                                    // A city is skipped when no widget showed it, it is not
                                    // cached, and either no activity exists or the app is in the
                                    // background. For example, an uncached city with no widget is
                                    // still requested while the app is open in the foreground.
                                    // Skipped entries stay in pendingCities.
                                    if((WeatherApp.getActivity() == null && !pending.widgetsUpdated && !pending.cached) || (WeatherApp.getActivity() != null && !pending.widgetsUpdated && !pending.cached && bAppInBackground))
                                    {
                                        continue;
                                    }

                                    // Requests run one after another on this thread, each with up
                                    // to three attempts.
                                    boolean updated = UpdateHelper.updateWithRetry(getContext(), pending.city, pending.status);

                                    // Removed from the shared list whether or not the request
                                    // succeeded.
                                    pendingCities.remove(pending);
                                    // The first failed city ends the run. Progress is cleared for
                                    // the whole snapshot, all widgets are refreshed and reports
                                    // sent, and the remaining cities are not requested.
                                    if (!updated) {

                                        UpdateHelper.updateUiOnMain(pendingSnapshot, false);
                                        WidgetUpdater.updateAllWidgets(widgetList, getContext(), false);
                                        WeatherNotifier.sendScheduledReports(getContext());
                                        allRunning = false;

                                        return;
                                    } else {
                                        // On success, only this city's entry and widgets are
                                        // refreshed before the next city.
                                        UpdateHelper.updateUiForCity(pending.city, false, false);
                                        WidgetUpdater.updateCity(widgetList, getContext(), pending.city, false);
                                    }
                                }

                                // After the loop, progress is cleared for the snapshot, every
                                // widget is refreshed and tasks are processed. The location check
                                // then runs as in the empty-queue case.
                                UpdateHelper.updateUiOnMain(pendingSnapshot, false);
                                WidgetUpdater.updateAllWidgets(widgetList, getContext(), false);

                                CityTasks.process(getContext());

                                if (bHasLocationCity) {
                                    if (!onLocationChanged(DataUpdateService.getLastLocation())) {
                                        WeatherNotifier.sendScheduledReports(getContext());
                                    }
                                }
                                else
                                {
                                    WeatherNotifier.sendScheduledReports(getContext());
                                }

                            }

                        } else {
                            // Reached when there are no saved cities or the list failed to load.
                            CityTasks.process(getContext());
                            UpdateHelper.updateUiOnMain(new ArrayList<CityUpdate>(pendingCities), false);
                            WidgetUpdater.updateWidgetList(widgetList, getContext(), false, false, false, false);
                            allRunning = false;
                            WeatherNotifier.sendScheduledReports(getContext());
                            return;
                        }
                    }
                    catch (Exception e) {

                        DebugLog.trace("qwe onReceive UpdateAllCity e:"+e.getMessage());
                        log(getContext(),"onReceive UpdateAllCity e:"+e.getMessage());

                    }
                    catch (OutOfMemoryError er) {

                        DebugLog.trace("qwe onReceive UpdateAllCity e:"+er.getMessage());
                        log(getContext(),"onReceive UpdateAllCity e:"+er.getMessage());
                    }

                    // Reached after either catch, or after the loop completes normally. Clearing
                    // the flag here lets the next all-cities request start.
                    allRunning = false;
                }
            });
            allUpdateThread.start();

        }

        // Returns true when the location city changed and its update was requested
        public static boolean onLocationChanged(Location location) {
            Context context = getContext();
            if (context == null) {
                return false;
            } else if (location == null) {
                return false;
            } else {

                try {

            // A tracking setting of 0 stops here with false.
            if(Settings.isTrackingEnabled(context) == 0)
                return false;

            // checkLocation with false gates the nearby search. The first search result is then
            // compared with the stored "location" entry.
            if (WeatherData.checkLocation(location,context, false)) {
                ArrayList<WeatherData> nearby = CitySearch.searchNearby(context, location, true);
                if ((nearby != null) && (nearby.size() > 0)) {

                    WeatherData w = nearby.get(0);
                    String cityID = w.getCityId();

                    WeatherData oldW = CityStore.loadCity("location", context);
                    // Without a stored location entry, nothing is saved and no update is sent.
                    if (oldW == null) {
                        return false;
                    } else {
                        String oldCity = oldW.getCityId();

                        // Only a different city id triggers the update. The same id just calls
                        // checkLocation with true again.
                        if (!oldCity.equalsIgnoreCase(cityID)) {

                            // The update time is set to "0" before saving. updateOnceCity passes
                            // the same value to InfoLib.checkUpdate.
                            w.setUpdateTime("0");
                            CityStore.addCity(w, true, context);


                            // checkLocation is called with true only after the new city has been
                            // saved.
                            WeatherData.checkLocation(location, context, true);


                            log(context, "onLocationChanged city change");
                            DebugLog.trace("GEO: onLocationChanged city change");

                            try {

                                RootActivity activity = WeatherApp.getActivity();
                                if (activity != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            BarCities.refreshList();
                                        }
                                    });
                                }
                            } catch (Exception e) {

                            }

                            // Broadcasts an update for the new city id. The true return tells
                            // startUpdateAll and updateOnceCity to skip their own final reporting.
                            DataUpdateService.sendUpdateBroadcast(context, w.getCityId(),true);

                            return true;
                        } else {

                            WeatherData.checkLocation(location, context, true);
                        }
                    }
                }
            }

                } catch (Exception | OutOfMemoryError e) {

                }

                // Also reached when an exception or OutOfMemoryError from the search or storage
                // calls is caught above.
                return false;
            }
        }


        public static void updateOnceCity(Intent intent)
        {
            boolean useLocation = false;

            Context context = getContext();

            // The connectivity result is only logged; the update proceeds without internet.
            boolean internet = NetworkUtils.isInternetEnabled(context);
            if(!internet) {
                log(context, "UpdateOnceCity not inet");
            }

            // A "loc" extra marks the location city, whose widgets and request use the key
            // "location" instead of cityID.
            if(intent.hasExtra("loc"))
                useLocation = true;

                // Without a cityID extra the method returns before onceRunning is touched.
                if( !intent.hasExtra("cityID") )
                    return;

                if (onceRunning ) {
                    log(context, "qwe onReceive UpdateOnceCity already");

                    return;
                }
                onceRunning = true;

                final String cityId = intent.getStringExtra("cityID");

                // Queued with an empty status so that the progress UI includes it. The clears
                // below remove it again.
                pendingCities.add(new CityUpdate(cityId, null));
                UpdateHelper.updateUiForCity(cityId, true, true);

                final boolean isLocationCity = useLocation;
                Thread oneUpdateThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = getContext();
                        // Widgets are looked up under "location" for the location city, otherwise
                        // under the id.
                        ArrayList<WidgetUpdater.WidgetInfo> widgetList = WidgetUpdater.getWidgetsByCity(context, isLocationCity?"location":cityId);
                        // Same early exit as in startUpdateAll: pending entries are cleared,
                        // progress stops, and every widget is refreshed with update set. The
                        // trailing location and widget block is not reached in this case.
                        if (MyFabric.checkUpdate(context)) {

                            pendingCities.clear();
                            UpdateHelper.updateUiForCity(cityId, false, true);
                            WidgetUpdater.updateWidgetList(WidgetUpdater.getWidgetList(context), context, true, false, false, false);

                            onceRunning = false;
                            log(context, "DataUpdate Service Once city MyFabric exit");

                        }
                        else
                        {
                            // The city's widgets are refreshed with manualUpdate true before any
                            // request.
                            WidgetUpdater.updateAllWidgets(widgetList, context, true);
                            try {

                                InfoLib.init(context);



                                // The fixed update time "0" is passed instead of the stored one.
                                String requestParams = InfoLib.checkUpdate(cityId, "0", context, Settings.isAlertsEnabled(context));
                                // A null answer means no request: widgets and progress are reset,
                                // the queue cleared, and the thread ends without the trailing
                                // block.
                                if(requestParams == null) {
                                    WidgetUpdater.updateWidgetList(widgetList, context, false, false, false, false);

                                    UpdateHelper.updateUiForCity(cityId, false, true);
                                    pendingCities.clear();
                                    onceRunning = false;
                                    return;

                                }

                                boolean bfullupdate = requestParams.equalsIgnoreCase(InfoLib.upd());
                                boolean bsub = requestParams.equalsIgnoreCase(InfoLib.sub());
                                boolean bcor = requestParams.equalsIgnoreCase(InfoLib.cor());
                                if(requestParams!=null)
                                    if ((bfullupdate || bcor || bsub)) {

                                    // For a marker answer, every widget is re-read and refreshed,
                                    // with the three comparisons passed as update, setData and
                                    // rebuildUI.
                                    widgetList = WidgetUpdater.getWidgetList(context);

                                    WidgetUpdater.updateWidgetList(widgetList, context, bfullupdate, bsub, bcor, false);

                                    UpdateHelper.updateUiForCity(cityId, false, true);
                                    pendingCities.clear();
                                    onceRunning = false;

                                    return;

                                } else
                                {
                                    if(isLocationCity)
                                        UpdateHelper.updateWithRetry(context, "location", requestParams);
                                    else
                                        UpdateHelper.updateWithRetry(context, cityId, requestParams);

                                    // The result of updateWithRetry is not checked; the same
                                    // cleanup follows success and failure.
                                    pendingCities.clear();


                                    UpdateHelper.updateUiForCity(cityId, false, true);
                                    WidgetUpdater.updateAllWidgets(widgetList, context, false);
                                }
                            } catch (Exception e) {

                                DebugLog.trace("qwe onReceive UpdateOnceCity e:"+e.getMessage());
                                log(context,"UpdateOnceCity UpdateOnceCity e:"+e.getMessage());
                            }
                            catch (OutOfMemoryError er) {

                                DebugLog.trace("qwe onReceive UpdateOnceCity e:"+er.getMessage());
                                log(context, "UpdateOnceCity UpdateOnceCity e:"+er.getMessage());
                            }
                            // Cleared before the trailing block below, so a new single-city
                            // request can start while this thread is still running.
                            onceRunning = false;

                            log(context, "UpdateOnceCity end update");
                            try
                            {
                                // For the location city, progress, widgets and tasks are finished
                                // here only when onLocationChanged returns false. When it returns
                                // true, it has already broadcast an update for the new city.
                                if(isLocationCity) {
                                    if (!onLocationChanged(DataUpdateService.getLastLocation())) {

                                        UpdateHelper.updateUiForCity(cityId, false, true);

                                        WidgetUpdater.updateAllWidgets(widgetList, context, false);

                                        CityTasks.process(context);
                                    }
                                }
                                else
                                {
                                    UpdateHelper.updateUiForCity(cityId, false, true);

                                    WidgetUpdater.updateAllWidgets(widgetList, context, false);
                                    CityTasks.process(context);
                                }
                            }
                            catch (Exception e)
                            {
                                log(context,"UpdateOnceCity UpdateOnceCity 2 e:"+e.getMessage());
                            }

                        }
                    }
                });
                oneUpdateThread.start();
        }


    }


}
