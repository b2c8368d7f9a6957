/*
 * Weather widget of type 8: the constructor hands TYPE to WeatherWidget, and updateWidget forwards
 * all its arguments unchanged to the inherited static drawWidget.
 */
package app.Widget.Widgets.W7;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 8 (res/xml/widget_info_7).
 */
public class W7 extends WeatherWidget {

	public static final int TYPE = 8;

	public W7() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
