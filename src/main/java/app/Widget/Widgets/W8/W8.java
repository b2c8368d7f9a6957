/*
 * Weather widget of type 9: the constructor hands TYPE to WeatherWidget, and updateWidget forwards
 * all its arguments unchanged to the inherited static drawWidget.
 */
package app.Widget.Widgets.W8;

import android.content.Context;

import app.Widget.WeatherWidget;

/**
 * Weather widget of type 9 (res/xml/widget_info_8).
 */
public class W8 extends WeatherWidget {

	public static final int TYPE = 9;

	public W8() {
		super(TYPE);
	}

	public static void updateWidget(Context context, int widgetId, boolean update, boolean setData, boolean rebuildUI, boolean manualUpdate) {
		drawWidget(context, widgetId, update, setData, rebuildUI, manualUpdate);
	}
}
