/*
 * Saves, reads, lists and removes widget configurations through PrefsHelper, all in one table
 * named after the package. getWidget and saveWidget swallow every exception and OutOfMemoryError,
 * so a failed read gives null and a failed save is silent; callers must handle a null widget.
 */
package app.Widget.data;

import android.content.Context;

import ada.Addons.PrefsHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Widget configurations, one Gson JSON WidgetData per widget id (the key is the id in decimal)
 * in a private preferences file of their own.
 */
public class WidgetStore {

	private static String getTable(Context context) {
		// The table name comes from the package name plus this suffix; changing either reads a
		// different table, so earlier widgets would no longer be found.
		return context.getPackageName() + ".datawidgetsv1";
	}

	/**
	 * Ids of all stored widgets, as decimal strings. Empty when none is stored.
	 */
	public static ArrayList<String> getWidgetIds(Context context) {
		return PrefsHelper.getAllKeys(context, getTable(context));
	}

	/**
	 * @return null when the id is not stored or its entry does not parse
	 */
	public static WidgetData getWidget(int widgetId, Context context) {
		try {
			String raw = PrefsHelper.getString2(context, getTable(context), String.valueOf(widgetId));
			if (raw == null) return null;
			// An entry that is present but does not parse lands in the catch blocks below and also
			// gives null.
			return new Gson().fromJson(raw, WidgetData.class);
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
		return null;
	}

	public static void saveWidget(int widgetId, WidgetData data, Context context) {
		try {
			PrefsHelper.putString(context, getTable(context), String.valueOf(widgetId), new Gson().toJson(data, WidgetData.class));
		} catch (OutOfMemoryError e) {
		} catch (Exception ex) {}
	}

	public static void removeWidget(int widgetId, Context context) {
		PrefsHelper.removeKey(context, getTable(context), String.valueOf(widgetId));
	}
}
