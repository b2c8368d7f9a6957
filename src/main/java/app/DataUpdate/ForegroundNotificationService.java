/*
 * Started service that, below API level N_MR1, enters the foreground with the city notification
 * and then starts ForegroundNotificationService2, which posts under the same notification id and
 * stops itself. startIfNeeded starts it only when the service monitor reports it is not running,
 * and a weak static reference exposes the live instance.
 */
package app.DataUpdate;

import ada.debug.DebugLog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ResourceIds;
import app.device.NetworkUtils;
import app.report.CityTasks;

import java.lang.ref.WeakReference;

public class ForegroundNotificationService extends android.app.Service {

	private static WeakReference<ForegroundNotificationService> instance =null;
    
    public static void setInstance(ForegroundNotificationService service)
    {
    	instance = new WeakReference<ForegroundNotificationService>(service);
    }
    
    public static ForegroundNotificationService getInstance()
    {
    	return instance==null ? null : instance.get();
    }
    
    public void handleIntent(Intent intent)
    {
    	DataUpdateReceiver.UpdateController.handleIntent(intent);
    }
	
	/**
	 * Called from DataUpdateService.onCreate and startUpdates, so repeated requests do not send
	 * extra start intents while the service runs.
	 */
	public static void startIfNeeded(Context context)
	{
    	if(!NetworkUtils.ServiceMonitor.isServiceRunning(ForegroundNotificationService.class, context)){
    		Intent intent = new Intent(context,ForegroundNotificationService.class);
			context.startService(intent);
		}
	}

	private static final Class<?>[] stopForegroundArgTypes = new Class[] { boolean.class };
	private static final Class<?>[] startForegroundArgTypes = new Class[] {
	    int.class, android.app.Notification.class
	};
	private static final Class<?>[] setForegroundArgTypes = new Class[] {
	    boolean.class
	};
	private Object[] setForegroundArgValues=new Object[1];
	private Object[] startForegroundArgValues = new Object[2];
	private Object[] stopForegroundArgValues = new Object[1];
	
    @SuppressWarnings("deprecation")
	public static void prepare(Context ctx)
	{
    	
	}
    
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

	public android.os.IBinder onBind(android.content.Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
	    super.onCreate();
	    setInstance(this);
	    DebugLog.trace("WWW report FNService onCreate");
	    try{
	    	// From N_MR1 on nothing is made foreground here, and the service stays a plain started
	    	// service.
	    	if(ResourceIds.sdkVersion<Build.VERSION_CODES.N_MR1 ) {
	    		startForeground(CityTasks.NOTIFICATION_ID, CityTasks.buildNotification(this));
	    		// The second service posts its foreground notification with the same id and then
	    		// stops itself.
	    		startService(new Intent(this,ForegroundNotificationService2.class));
	    	}
	    }catch(Exception e){}
	}

	public void onDestroy() {
		DebugLog.trace("WWW FNservice onDestroy");
		// The false argument leaves the notification posted after the service leaves the
		// foreground.
		stopForeground(false);
	}
	

}
