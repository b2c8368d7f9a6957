/*
 * Alarm receiver that schedules a repeating wake-up every 20 minutes and a one-shot delayed
 * wake-up, both broadcast back to this class. Each delivery cancels every known alarm code,
 * restarts the repeating cycle from the current time and asks the service monitor to restart the
 * data service if it has stopped. A PendingIntent matches an earlier one only with the same
 * request code and an equal intent, so cancelling must rebuild it with both.
 */
package app.DataUpdate;

import ada.debug.DebugLog;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.NetworkUtils;

import java.util.Calendar;

public class MyAlarmReceiver extends BroadcastReceiver {
	
	/**
	 * Request codes that tell the PendingIntents apart; only repeatAlarmId and delayedAlarmId are
	 * scheduled in this class.
	 */
	private static int firstAlarmId=123;
	private static int onceAlarmId=125;
	private static int repeatAlarmId=124;
	private static int allAlarmId=0;
	private static int delayedAlarmId=126;

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.trace("QWQ: report alarm_manager onReceive");

		if(intent!=null)
		{
			// Rebuilds PendingIntents from the delivered intent under each code, so alarms set
			// with that exact intent are cancelled as well.
			cancelAlarm(context,intent,allAlarmId);
			cancelAlarm(context,intent,onceAlarmId);
			cancelAlarm(context,intent,repeatAlarmId);
			cancelAlarm(context,intent,firstAlarmId);
			cancelAlarm(context,intent,delayedAlarmId);
		}
		
		// Cancels under each code again using a fresh intent aimed at this class, the form the
		// schedule methods use.
		cancelAlarmById(context,delayedAlarmId);
		cancelAlarmById(context,firstAlarmId);
		cancelAlarmById(context,onceAlarmId);
		cancelAlarmById(context,repeatAlarmId);
		cancelAlarmById(context,allAlarmId);
		
			
        // Set the alarm here.
		scheduleRepeatingAlarm(context);

		
		// Runs on every delivery, null intent or not, so each alarm doubles as a service-alive
		// check.
		NetworkUtils.ServiceMonitor.restartServiceIfStopped(context);
	}
	
	/**
	 * FLAG_CANCEL_CURRENT cancels any matching PendingIntent and returns a new one;
	 * AlarmManager.cancel then removes alarms whose intent matches it.
	 */
	public static void cancelAlarm(Context context,Intent intent,int id){
	    if (intent != null){
	        // Cancel alarms
	        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingAlarmIntent);
	        pendingAlarmIntent.cancel();
	    }
	}
	
	public static void cancelAlarmById(Context context,int id){
        Intent intent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingAlarmIntent);
        pendingAlarmIntent.cancel();
		
	}
	
	/**
	 * One-shot RTC_WAKEUP alarm at now plus deltaSecs seconds; it replaces any earlier delayed
	 * alarm. The calendar fields copied from now leave cal equal to the current time. Example: 4
	 * gives 4000 ms ahead.
	 */
	public static void scheduleDelayedAlarm(Context context,long deltaSecs)
	{
			DebugLog.trace("report alarm_manager start after");
			
			cancelAlarmById(context,delayedAlarmId);
				
	        AlarmManager  scheduler = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));

	        Intent alarmIntent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
	        PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), delayedAlarmId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        Calendar cal = Calendar.getInstance();
	        
	        // Break the date down into it's component parts
	        Calendar now = Calendar.getInstance();
	        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
	        cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
	        cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
	        cal.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
	        cal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
	        cal.set(Calendar.SECOND, now.get(Calendar.SECOND));
	        cal.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
	        
	        // The long literal keeps the multiplication in long, so a large deltaSecs does not
	        // overflow int.
	        long delay=deltaSecs*1000l;
	        long startTime=cal.getTimeInMillis();
	        
	        // Schedule the alarm!
	        scheduler.set(AlarmManager.RTC_WAKEUP, startTime+delay, pending);
	}
	
	/**
	 * Cancels every code but delayedAlarmId, so a pending delayed alarm survives. The first alarm
	 * fires 1,200,000 ms (20 minutes) from now and then repeats at that interval. A null context
	 * returns early, and any exception is swallowed.
	 */
	public static void scheduleRepeatingAlarm(Context context){
		if(context==null)return;
		
		try{
		
		DebugLog.trace("report alarm_manager start");
		
		cancelAlarmById(context,firstAlarmId);
		cancelAlarmById(context,onceAlarmId);
		cancelAlarmById(context,repeatAlarmId);
		cancelAlarmById(context,allAlarmId);
			
        AlarmManager  scheduler = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));

        Intent alarmIntent = new Intent(context.getApplicationContext(), MyAlarmReceiver.class);
        PendingIntent pending = PendingIntent.getBroadcast(context.getApplicationContext(), repeatAlarmId, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        
        // Break the date down into it's component parts
        Calendar now = Calendar.getInstance();
        cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH));
        cal.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
        cal.set(Calendar.SECOND, now.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));
        
        long interval = 1000*60*20L;
        long delay=1000*60*20;
        long startTime=cal.getTimeInMillis();
        
        // Schedule the alarm!
        scheduler.setRepeating(AlarmManager.RTC_WAKEUP, startTime+delay,
                                     interval, pending);
		}catch(Exception e){}
	}
}
