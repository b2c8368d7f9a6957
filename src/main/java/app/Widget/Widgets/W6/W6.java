/*
 * Binds widget type 7 to the shared WeatherWidget provider; the constructor stores the type, and
 * updateWidget only redraws one widget through drawWidget.
 */
package app.Widget.Widgets.W6;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 7 (res/xml/widget_info_6).
 */
public class W6 extends WeatherWidget {

	public static final int TYPE = 7;

	public W6() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
