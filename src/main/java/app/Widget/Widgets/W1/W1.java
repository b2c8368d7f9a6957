/*
 * Binds widget type 2 to the shared WeatherWidget provider; the constructor stores the type, and
 * updateWidget only redraws one widget through drawWidget.
 */
package app.Widget.Widgets.W1;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 2 (res/xml/widget_info_1).
 */
public class W1 extends WeatherWidget {

	public static final int TYPE = 2;

	public W1() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
