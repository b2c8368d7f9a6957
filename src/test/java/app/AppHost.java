/*
 * Drives a Robolectric device for the app's tests. startServer points the JVM's http and https
 * proxies at a local WeatherServer and trusts its certificate, and launch opens RootActivity. run
 * advances the main looper in 100 ms steps, and after each step fires due alarms and creates the
 * services the app asked to start. The services map keeps each created service controller by class
 * name, so later starts reuse it until reset clears the map.
 */
package app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import stubs.server.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it: the stand-in server reached through the JVM's http and https proxies,
 * the activity launched, the main looper run while the app's own threads work, the alarms fired
 * when they are due and the services the app starts created.
 */
public class AppHost {
    private static WeatherServer server;
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    public static synchronized void startServer() {
        // The server is started once per JVM on a free port (0). The installs and proxy properties
        // below run on every call.
        if (server == null) {
            try {
                server = WeatherServer.start(0);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        stubs.beacons.BeaconServer.install();
        stubs.server.TileServer.install();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // An empty list removes the JVM's default exemption for localhost and similar hosts, so
        // every http host goes through the proxy.
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.connectPort()));
        try {
            // The device trusts the server's certificate, as it would a real server's (host names still checked).
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // An empty in-memory key store holding only the server's certificate. The trust
            // managers built from it replace the default factory, so https connections opened
            // after this trust that certificate alone.
            trusted.load(null, null);
            trusted.setCertificateEntry("weather-server", WeatherServer.certificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (java.io.IOException | GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static ActivityController<RootActivity> launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), RootActivity.class));
    }

    public static ActivityController<RootActivity> launch(Intent intent) {
        startServer();
        ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class, intent).setup();
        // Gives the window focus, as a device does once the activity is shown; setup stops at
        // resumed and visible.
        c.windowFocusChanged(true);
        return c;
    }

    /** Runs the device for the given milliseconds of app time, letting background threads work too. */
    public static void run(long millis) {
        // Works in steps of 100 ms: run(250) makes steps at t = 0, 100 and 200, so 300 ms pass.
        // Each step sleeps in real time so the app's threads progress, advances the looper clock
        // by the same amount, then fires alarms and starts services. Work those queue runs in the
        // next step.
        for (long t = 0; t < millis; t += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            fireAlarms();
            startServices();
        }
        // Runs whatever the last step's alarms and services left due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The system's permission dialog: the user answers the app's last request. */
    public static void answerPermissions(Activity a, boolean granted) {
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[r.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Granted before the callback, so permission checks the activity makes inside it
            // already succeed.
            shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
        }
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, results);
    }

    /** Fires each alarm that is due, as the system's alarm manager does. */
    public static void fireAlarms() {
        ShadowAlarmManager am = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : am.getScheduledAlarms()) {
            boolean rtc = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            // RTC alarms are compared with wall-clock time, the others with
            // SystemClock.elapsedRealtime.
            if (a.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                am.fireAlarm(a);
            }
        }
    }

    /** Creates (once) and starts each service that the app asked the system to start, and lists it as running. */
    @SuppressWarnings("unchecked")
    public static void startServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            String name = i.getComponent().getClassName();
            try {
                ServiceController<? extends Service> c = services.get(name);
                if (c == null) {
                    // A service is created only when its class isn't yet in the map. Later starts
                    // reuse that instance, as the system delivers further starts to a running
                    // service.
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create();
                    services.put(name, c);
                    // The list is rebuilt from every created service, so ActivityManager reports
                    // all of them as running.
                    List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
                    for (String n : services.keySet()) {
                        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                        info.service = new ComponentName(app, n);
                        running.add(info);
                    }
                    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
                }
                // Every start uses flags 0 and start id 1.
                c.withIntent(i).startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void reset() {
        // After this, the next start of any service creates a new instance. ActivityManager's
        // running list is left unchanged.
        services.clear();
    }
}
