/*
 * Binds widget type 4 to the shared WeatherWidget provider; the constructor stores the type, and
 * updateWidget only redraws one widget through drawWidget.
 */
package app.Widget.Widgets.W3;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 4 (res/xml/widget_info_3).
 */
public class W3 extends WeatherWidget {

	public static final int TYPE = 4;

	public W3() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
