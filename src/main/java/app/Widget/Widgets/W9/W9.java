/*
 * Weather widget of type 10: the constructor hands TYPE to WeatherWidget, and updateWidget
 * forwards all its arguments unchanged to the inherited static drawWidget.
 */
package app.Widget.Widgets.W9;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 10 (res/xml/widget_info_9).
 */
public class W9 extends WeatherWidget {

	public static final int TYPE = 10;

	public W9() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
