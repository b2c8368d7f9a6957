/*
 * Binds widget type 6 to the shared WeatherWidget provider; the constructor stores the type, and
 * updateWidget only redraws one widget through drawWidget.
 */
package app.Widget.Widgets.W5;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 6 (res/xml/widget_info_5).
 */
public class W5 extends WeatherWidget {

	public static final int TYPE = 6;

	public W5() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
