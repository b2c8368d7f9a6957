/*
 * Binds widget type 5 to the shared WeatherWidget provider; the constructor stores the type, and
 * updateWidget only redraws one widget through drawWidget.
 */
package app.Widget.Widgets.W4;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 5 (res/xml/widget_info_4).
 */
public class W4 extends WeatherWidget {

	public static final int TYPE = 5;

	public W4() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
