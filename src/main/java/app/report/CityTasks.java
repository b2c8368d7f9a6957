/*
 * Builds the ongoing city notification from stored data and posts or removes it. process is the
 * entry point. buildNotification loads the chosen city through CityStore, fills a compat builder
 * and a custom RemoteViews layout, and may swap in a drawn digit icon. process then posts the
 * result under id 2, through the foreground service or the NotificationManager, or calls reset
 * when nothing can be built. refreshReport runs the same path on a worker thread.
 */
package app.report;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import app.DataUpdate.ForegroundNotificationService;
import app.ResourceIds;
import app.RootActivity;
import app.Widget.WeatherWidget;
import app.cities.CityFormatter;
import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.device.NetworkUtils;

/**
 * The persistent status-bar notification (id 2, the foreground notification of
 * ForegroundNotificationService) for the city chosen in the settings (Settings.getNotificationId:
 * a CityStore key, "location" for the tracked-location city). It shows the city's temperature,
 * weather icon and description in the chosen style, background colour and status-bar icon
 * (weather image or temperature digits), and is off while no city is chosen.
 */
public class CityTasks {

	public static final int NOTIFICATION_ID = 2;

	// Request code of the notification's PendingIntent; the data part keeps it apart from the widgets'.
	static final int REQUEST_CODE = 2;

	/**
	 * Brings the notification in line with the stored city and settings: posts it again with
	 * the city's latest data, or takes it down when no city is chosen or its data is gone.
	 */
	public static void process(Context context) {
		if (context == null) return;
		// All failures, out of memory included, are swallowed, so the caller never sees them. A
		// failure before posting leaves the previous notification as it was.
		try {
			Notification notification = buildNotification(context);
			// Removing the notification here keeps stale weather from staying on screen after the
			// city or its data is gone.
			if (notification == null) {
				reset(context);
				return;
			}
			// Below SDK 25 the service holds id 2 as its foreground notification, so it is posted
			// through the service.
			ForegroundNotificationService service = ForegroundNotificationService.getInstance();
			// From SDK 25 on, or with no running service, the manager posts it directly under the
			// same id, which replaces any earlier one.
			if (service != null && ResourceIds.sdkVersion < Build.VERSION_CODES.N_MR1) {
				service.startForeground(NOTIFICATION_ID, notification);
			} else {
				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(NOTIFICATION_ID, notification);
			}
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
	}

	/**
	 * True when the given city (a CityStore key) is the one the notification shows, so the
	 * update run keeps its weather current even with no widget or screen showing it.
	 */
	public static boolean isCached(Context context, String cityKey) {
		if (context == null || cityKey == null) return false;
		String notificationId = Settings.getNotificationId(context);
		// A null notificationId makes equalsIgnoreCase false, so no city counts while none is
		// chosen.
		return cityKey.equalsIgnoreCase(notificationId);
	}

	/**
	 * The notification for the chosen city, or null when no city is chosen or it has no stored
	 * data.
	 */
	public static Notification buildNotification(Context context) {
		String cityKey = Settings.getNotificationId(context);
		if (cityKey == null) return null;
		WeatherData data = CityStore.loadCity(cityKey, context);
		if (data == null) return null;

		String temperature = CityFormatter.ConditionFormatter.getTemperatureText(context, data, true);
		String cityName = data.getDisplayName();
		String description = data.getDescription();
		String iconName = CityFormatter.ConditionFormatter.getIconName(data, context);

		// Status-bar icon: the small weather image, or the app's notification icon without one
		int smallIcon = (iconName == null) ? 0 : NetworkUtils.getIconResId(iconName, true, context);
		if (smallIcon == 0) {
			smallIcon = ResourceIds.getDrawableId(context, "notificationbar");
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
		// Title, text and small icon are set even with a custom layout. They are what shows when
		// buildContentView returns null.
		builder.setContentTitle(cityName + " " + temperature + "\u00B0");
		builder.setContentText(description);
		builder.setSmallIcon(smallIcon);
		builder.setCategory(NotificationCompat.CATEGORY_STATUS);
		builder.setOngoing(true);
		// Reposted after every update, so it alerts at most once.
		builder.setOnlyAlertOnce(true);

		RemoteViews content = buildContentView(context, temperature, cityName, description, iconName);
		if (content != null) {
			builder.setContent(content);
		}

		// A tap opens the app on this city.
		Intent intent = WeatherWidget.getLaunchIntent(context, cityKey);
		// Example: city key "location" gives data "notification:location". Different data makes
		// intents for different cities distinct, so FLAG_UPDATE_CURRENT updates only this one.
		intent.setData(android.net.Uri.fromParts("notification", cityKey, null));
		builder.setContentIntent(PendingIntent.getActivity(context, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT));

		Notification notification = builder.build();

		// Digit icon: the temperature itself in the status bar, where the platform takes a bitmap
		// icon (from SDK 24 a built notification can be rebuilt with one).
		if (Settings.getNotifyIcon(context) == 1 && ResourceIds.sdkVersion >= Build.VERSION_CODES.N) {
			try {
				// Rebuilding from the built notification carries over content, intent and flags,
				// so only the small icon changes.
				Notification.Builder digits = Notification.Builder.recoverBuilder(context, notification);
				digits.setSmallIcon(Icon.createWithBitmap(drawDigits(context, temperature + "\u00B0")));
				notification = digits.build();
			} catch (Exception e) {}
		}
		return notification;
	}

	/**
	 * Takes the notification down and ends the foreground state that holds it.
	 */
	public static void reset(Context context) {
		if (context == null) return;
		try {
			ForegroundNotificationService service = ForegroundNotificationService.getInstance();
			if (service != null) {
				// stopForeground(true) also removes the service's notification. The cancel below
				// covers one posted through the manager.
				service.stopForeground(true);
			}
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(NOTIFICATION_ID);
		} catch (Exception e) {}
	}

	/**
	 * Called from the settings screen when the status-bar icon style changes or the location
	 * city is removed; the work runs off the UI thread.
	 */
	public static void refreshReport(RootActivity activity) {
		if (activity == null) return;
		// The thread holds only the application context, not the activity.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				process(context);
			}
		}).start();
	}

	/**
	 * The notification's own layout, in the chosen style (0 system colours, 1 light text on
	 * dark, 2 dark text on light) and background (0 the style's own, 1 transparent). Null when
	 * the layout is missing.
	 */
	static RemoteViews buildContentView(Context context, String temperature, String cityName, String description, String iconName) {
		int layoutId = ResourceIds.getLayoutId(context, "notification_city");
		if (layoutId == 0) return null;
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		int rootView = ResourceIds.getViewId(context, "notification_root");
		int tempView = ResourceIds.getViewId(context, "notification_temp");
		int cityView = ResourceIds.getViewId(context, "notification_city_name");
		int descView = ResourceIds.getViewId(context, "notification_desc");
		int iconView = ResourceIds.getViewId(context, "notification_icon");

		views.setTextViewText(tempView, temperature + "\u00B0");
		views.setTextViewText(cityView, cityName);
		views.setTextViewText(descView, description);
		views.setImageViewResource(iconView, (iconName == null) ? 0 : NetworkUtils.getIconResId(iconName, false, context));

		int style = Settings.getNotifyStyle(context);
		boolean transparent = Settings.getNotifyBgColor(context) == 1;
		// 0 means no colour is set. Style 0 keeps the layout's own text colours and, unless
		// transparent, its own background.
		int textColor = 0;
		int background = Color.TRANSPARENT;
		if (style == 1) {
			textColor = Color.WHITE;
			background = Color.parseColor("#FF303030");
		} else if (style == 2) {
			textColor = Color.parseColor("#FF202020");
			background = Color.parseColor("#FFF2F2F2");
		}
		if (textColor != 0) {
			views.setTextColor(tempView, textColor);
			views.setTextColor(cityView, textColor);
			views.setTextColor(descView, textColor);
		}
		// Transparent wins over the style's background. With style 0 and no transparency the root
		// is left untouched.
		if (transparent || style == 1 || style == 2) {
			views.setInt(rootView, "setBackgroundColor", transparent ? Color.TRANSPARENT : background);
		}
		return views;
	}

	/**
	 * The temperature text in white on a transparent square of the status-bar icon size (24dp).
	 */
	static Bitmap drawDigits(Context context, String text) {
		// Example: at density 2.0, 24dp is 48 px, and the starting text size is 38.4.
		int size = Math.round(NetworkUtils.dpToPx(context, 24));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		float textSize = size * 0.8f;
		paint.setTextSize(textSize);
		// Shrinks one pixel at a time until the text fits the width. It stops once the size is 4
		// or less, even if the text still overflows.
		while (textSize > 4 && paint.measureText(text) > size) {
			textSize -= 1;
			paint.setTextSize(textSize);
		}
		Paint.FontMetrics metrics = paint.getFontMetrics();
		// ascent is negative, so (size - ascent - descent) / 2 places the baseline where the
		// glyphs' vertical middle meets the square's middle.
		canvas.drawText(text, size / 2f, (size - metrics.ascent - metrics.descent) / 2f, paint);
		return bitmap;
	}
}
