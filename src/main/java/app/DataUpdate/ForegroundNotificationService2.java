/*
 * Enters the foreground with the shared notification id and stops itself at once; onDestroy calls
 * stopForeground(true), which also removes the notification it posted.
 */
package app.DataUpdate;

import app.report.CityTasks;

public class ForegroundNotificationService2 extends android.app.Service {

    	public void onCreate() {
    		super.onCreate();
	    	try {
	    		startForeground(CityTasks.NOTIFICATION_ID, CityTasks.buildNotification(this));
			stopSelf();
	   		}catch(Exception e){}
	 	}

	    @Override
	    public void onDestroy() 
	    {
	        stopForeground(true);
	    }
	    
	public android.os.IBinder onBind(android.content.Intent intent) {return null;}
	

}
