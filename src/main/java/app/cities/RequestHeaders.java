/*
 * Adds device, app and install-source details as custom request properties on an HttpURLConnection
 * before a weather-service request. Nothing is added while enabled is false.
 */
package app.cities;

import ada.Addons.InstallSource;

import android.content.Context;
import android.os.Build;

import java.net.HttpURLConnection;

public class RequestHeaders {

	static boolean enabled = true;
	
	/**
	 * Each value maps to one app_type header, and each _LOC variant sends its base text with "loc"
	 * appended.
	 */
	public static enum AppType { APP, NOTIFY, WIDGET, APP_LOC, NOTIFY_LOC, WIDGET_LOC };
	
	/**
	 * Sets additional information onto request
	 * @param connection
	 */
	public static void setHeaders(Context context, HttpURLConnection connection, AppType appType) {
		if (enabled) {
			connection.setRequestProperty("system_name", "Android");
			connection.setRequestProperty("system_version", Build.VERSION.RELEASE);
			connection.setRequestProperty("device_brand", Build.BRAND);
			connection.setRequestProperty("device_model", Build.MODEL);
			connection.setRequestProperty("app_version", "1.0.4");
			
			connection.setRequestProperty("device_serial", Build.SERIAL);
			connection.setRequestProperty("app_id", "YOUR_APP_ID");
			// Switching on a null appType throws NullPointerException, as it does for any enum
			// switch in Java.
			switch (appType) {
				case APP:
					connection.setRequestProperty("app_type", "app");
					break;
				case APP_LOC:
					connection.setRequestProperty("app_type", "apploc");
					break;
				case NOTIFY:
					connection.setRequestProperty("app_type", "notif");
					break;
				case NOTIFY_LOC:
					connection.setRequestProperty("app_type", "notifloc");
					break;
				case WIDGET:
					connection.setRequestProperty("app_type", "widget");
					break;
				case WIDGET_LOC:
					connection.setRequestProperty("app_type", "widgetloc");
					break;
			}
			int storeType = InstallSource.getStoreType(context);
			// Only store types 0 to 3 send store_name; any other value leaves the header out.
			switch (storeType) {
				case 0:
					connection.setRequestProperty("store_name", "none");
					break;
				case 1:
					connection.setRequestProperty("store_name", "google");
					break;
				case 2:
					connection.setRequestProperty("store_name", "amazon");
					break;
				case 3:
					connection.setRequestProperty("store_name", "samsung");
					break;
			}
			connection.setRequestProperty("system_build", "49");
		}
	}
}
