/*
 * Binds widget type 3 to the shared WeatherWidget provider; the constructor stores the type, and
 * updateWidget only redraws one widget through drawWidget.
 */
package app.Widget.Widgets.W2;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 3 (res/xml/widget_info_2).
 */
public class W2 extends WeatherWidget {

	public static final int TYPE = 3;

	public W2() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
