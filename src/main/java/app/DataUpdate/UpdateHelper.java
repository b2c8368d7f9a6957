/*
 * Static helpers that switch the report and status-bar notification cities through Settings,
 * CityTasks and WeatherNotifier, and forward update requests to
 * DataUpdateService.sendUpdateBroadcast.
 */
package app.DataUpdate;

import android.content.Context;

import app.cities.CityStore;
import app.cities.Settings;
import app.cities.WeatherData;
import app.report.CityTasks;
import app.report.WeatherNotifier;

public class UpdateHelper {

	/**
	 * Returns false for every context.
	 */
	public static boolean isEnabled(Context ctx)
	{
		return false;
	}
	
	/**
	 * Maps a location city to "location" and compares it with equals, so case counts here, unlike
	 * DataUpdateService.findEntry.
	 */
	public static boolean isRegistered(WeatherData city)
	{
		String id = city.getCityId();
		if(CityStore.isLocation(city))
			id = "location";
		boolean ret=false;
		for(DataUpdateReceiver.CityUpdate pending: DataUpdateReceiver.pendingCities )
		{
			if(pending.city.equals(id)) 
			{
				ret=true;break;
			}
		}
		return ret;
	}
	
	/**
	 * Chooses the city of the morning and evening reports and temperature alerts.
	 */
	public static void setReportCity(Context ctx,String id)
	{
		Settings.setNotificationIdReport(ctx, id);
		WeatherNotifier.cancelAlerts(ctx);
	}
	
	/**
	 * Turns the reports and alerts off: no report city.
	 */
	public static void clearReportCity(Context ctx,boolean full)
	{
		WeatherNotifier.cancelAlerts(ctx);
		
		Settings.setNotificationIdReport(ctx, null);
		
	}
	
	/**
	 * Chooses the city of the status-bar notification and posts it.
	 */
	public static void setNotificationCity(Context ctx,String id)
	{
		Settings.setNotificationId(ctx, id);
		CityTasks.process(ctx);
	}
	
	/**
	 * Turns the notification off through restart with enabled false.
	 */
	public static void clearNotificationCity(Context ctx)
	{
		restart(ctx,false);
	}
	
	/**
	 * Resets the city tasks before storing the enabled flag and clearing the notification city.
	 */
	public static void restart(Context ctx,boolean enabled)
	{
		CityTasks.reset(ctx);
		Settings.setNotificationEnabled(ctx, enabled);
		Settings.setNotificationId(ctx, null);
	}
	
	public static void requestAllUpdates(Context ctx)
	{
		DataUpdateService.sendUpdateBroadcast(ctx, null, false);
	}
	
	/**
	 * A null id makes this an update-all request, the same as requestAllUpdates.
	 */
	public static void requestUpdate(Context ctx,String id,boolean isLocation)
	{
		DataUpdateService.sendUpdateBroadcast(ctx, id, isLocation);
	}

}
