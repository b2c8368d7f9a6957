/*
 * Android service that holds an in-memory map of integer settings and a list of weather entries,
 * reached from static methods through a weak reference to the live instance, so each static
 * accessor does nothing or returns a default while no instance exists. onCreate records the
 * instance, replaces the shared fused-location client, registers the broadcast receiver, schedules
 * the repeating alarm, sends an update-all broadcast and starts the foreground notification
 * service. startUpdates repeats the receiver, client, alarm and foreground steps for an existing
 * instance, and sendUpdateBroadcast calls it before each broadcast. Location comes from the fused
 * client when it is connected, else from the platform providers. onDestroy and onTaskRemoved
 * schedule an alarm 4 seconds out and drop the receiver and location updates.
 */
package app.DataUpdate;

import ada.Info.InfoLib;
import ada.debug.DebugLog;
import ada.Addons.DialogUtils;
import ada.Addons.PlayServicesChecker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import app.WeatherApp;
import app.cities.CityStore;
import app.cities.WeatherData;
import app.device.NetworkUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationServices;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Background service that keeps the setting value map and weather entry list, runs fused location
 * updates and keeps the update receiver and alarms alive.
 */
public class DataUpdateService extends android.app.Service implements
		com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener  {

	/**
	 * Shared by all instances; built once in the static block and passed to requestLocationUpdates
	 * in onConnected.
	 */
	private static final com.google.android.gms.location.LocationRequest locationRequest;
	
	public static volatile boolean running = false;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, 0 until the first onCreate in this
     * process.
     */
    public static volatile long lastStartTime = 0;//last DataUpdate service start time
    /**
     * Replaced by registerTimeReceiver, which unregisters the previous receiver first;
     * unregistered again in onDestroy and onTaskRemoved.
     */
    public DataUpdateReceiver receiver;
    /**
     * Keys must not be null, since ConcurrentHashMap rejects null keys and values.
     */
    ConcurrentHashMap<String,Integer>settingValues=new ConcurrentHashMap<String,Integer>();
    /**
     * addEntry keeps at most one entry per id; the location entry is keyed as "location" whatever
     * its city id.
     */
    CopyOnWriteArrayList<WeatherData>entries=new CopyOnWriteArrayList<WeatherData>();
    
    //location update
    static com.google.android.gms.common.api.GoogleApiClient apiClient=null;
    

    /**
     * Weak, so this static holder does not keep a destroyed service alive; null until the first
     * setInstance.
     */
    private static WeakReference<DataUpdateService> instance =null;
    
    public static void setInstance(DataUpdateService service)
    {
    	// Each call replaces the reference, so getInstance only ever reaches the most recent
    	// instance.
    	instance = new WeakReference<DataUpdateService>(service);
    }
    
    public static DataUpdateService getInstance()
    {
    	// Null before any setInstance and after the referenced service has been garbage collected.
    	return instance==null ? null : instance.get();
    }
    
    static
    {
    	// 1000*60*15 = 900,000 ms (15 minutes). The fastest interval is half of that, 450,000 ms.
    	locationRequest = com.google.android.gms.location.LocationRequest.create().setInterval(1000*60*15)
    	                                    .setFastestInterval(1000*60*15/2)
    	                                    .setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }
    
    public void handleIntent(Intent intent)
    {
    	DataUpdateReceiver.UpdateController.handleIntent(intent);
    }
    
    /**
     * A stored value of -1234 cannot be told apart from a missing key.
     */
    public static int getValue(String key)
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	// -1234 is returned both when no service is alive and when the key has no value.
    	return service!=null && service.settingValues.containsKey(key) ? service.settingValues.get(key).intValue() : -1234;
    }
    
    public static void removeValue(String key)
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	if(service!=null && service.settingValues.containsKey(key))
    		service.settingValues.remove(key);
    }
    
    /**
     * Does nothing while no instance is alive, so values put before onCreate are lost.
     */
    public static void putValue(String key, int val)
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	if(service!=null)
    	{
    		removeValue(key);
    		service.settingValues.put(key,val);
    	}
    }
    
    /**
     * Linear scan that returns the first entry whose key matches id ignoring case; the location
     * entry answers to "location", so "LOCATION" finds it too. Returns null for a null id, no live
     * service, or no match.
     */
    public static WeatherData findEntry(String id)
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	WeatherData ret=null;
    	if(service!=null && id!=null)
    	{
    		for(int i=0,size=service.entries.size();i<size;i++)
    		{
    			WeatherData entry = service.entries.get(i);
    			String entryid = entry.getCityId();
    			if(CityStore.isLocation(entry))
    				entryid = "location";
    			if(entryid.equalsIgnoreCase(id))
    			{
    				ret = entry;
    				break;
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * Removes only the first match, using the same key rule and case-insensitive compare as
     * findEntry.
     */
    public static void removeEntry(String id)
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	if(service!=null && id!=null)
    	{
    		int size = service.entries.size(); 
    		for(int i=0;i<size;i++)
    		{
    			WeatherData entry = service.entries.get(i);
    			String entryid = entry.getCityId();
    			if(CityStore.isLocation(entry))
    				entryid = "location";
    			if(entryid.equalsIgnoreCase(id))
    			{
    				service.entries.remove(i);
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Replaces an entry with the same key and appends the new one at the end, so order changes:
     * with [A, B], adding a new A gives [B, A'].
     */
    public static void addEntry(WeatherData entry)
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	if(service!=null && entry!=null)
    	{
    		String id = entry.getCityId();
    		if(CityStore.isLocation(entry))
    			id = "location";
    		removeEntry(id);
    		service.entries.add(entry);
    	}
    }
	
    public DataUpdateService() {
    	super();
    }

    /**
     * Builds a client only when none exists; connect is asynchronous, so onConnected or
     * onConnectionFailed arrive later. A build failure leaves apiClient null so the next call
     * tries again.
     */
    static void connectClient(DataUpdateService service)
    {
    	if(apiClient==null)
    	{
    		try{
	    		apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(service)
	            .addApi(LocationServices.API)
	            .addConnectionCallbacks(service)
	            .addOnConnectionFailedListener(service)
	            .build();
		        apiClient.connect();
    		}catch(Exception e){apiClient=null;}
    	}
    }
    
    /**
     * Called by sendUpdateBroadcast on every request; registerTimeReceiver replaces the receiver
     * and scheduleRepeatingAlarm restarts the 20-minute cycle counting from now.
     */
    public static void startUpdates()
    {
    	DataUpdateService service = DataUpdateService.getInstance();
    	if(service!=null) {
			registerTimeReceiver(service);
	
			connectClient(service);
	
			// Alarm scheduling failures are ignored so the foreground step below still runs.
			try {
				MyAlarmReceiver.scheduleRepeatingAlarm(service);
			} catch (Exception e) {
			}

			ForegroundNotificationService.startIfNeeded(service);
		}
    }

    /**
     * Unregistering first keeps repeated calls from stacking registrations; one receiver object is
     * then registered under two filters.
     */
    public static void registerTimeReceiver(DataUpdateService service)
    {
    	if(service.receiver!=null) {
    		try{service.unregisterReceiver(service.receiver);}catch(Exception e){}
    		service.receiver=null;
    	}
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.BOOT_COMPLETED");
        filter.addAction(android.content.Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // These two custom actions are the ones sendUpdateBroadcast sends.
        filter.addAction("dataupdateserviceWNA03action_update_all");
        filter.addAction("dataupdateserviceWNA03action_update_once");
        service.receiver= new DataUpdateReceiver();
        service.registerReceiver(service.receiver, filter);
        // Package broadcasts carry a package: data URI, which only a filter with that scheme matches.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_CHANGED);
        packageFilter.addDataScheme("package");
        service.registerReceiver(service.receiver, packageFilter);
    }
    
    @Override
    public void onCreate() {
    	DebugLog.trace("WWW report DUService onCreate");
    	super.onCreate();
    	// Must come before sendUpdateBroadcast below, whose startUpdates call reaches this service
    	// through getInstance and does nothing while it is null.
    	setInstance(this);
    	// The static client can outlive an earlier instance in the same process. Disconnecting and
    	// clearing it forces a new client bound to this service's callbacks.
    	try{apiClient.disconnect();}catch(Exception e){}
    	apiClient=null;
    	running=false;
    	lastStartTime = System.currentTimeMillis();
    	
    	connectClient(this);
    	
        registerTimeReceiver(this);
        
        try {
            MyAlarmReceiver.scheduleRepeatingAlarm(this);
		} catch (Exception e) {
		}
        
        // Asks for an update of all cities; the receiver registered just above picks the broadcast
        // up.
        sendUpdateBroadcast(this, null, false);
        
        ForegroundNotificationService.startIfNeeded(this);
    }

    /**
     * The 4-second alarm reaches MyAlarmReceiver, which asks the service monitor to restart this
     * service if it is stopped. The client is neither disconnected nor cleared here; the next
     * onCreate does that.
     */
    @Override
    public void onDestroy() {
    	running=false;
    	DebugLog.trace("WWW report Service onDestroy");
    	try {
            MyAlarmReceiver.scheduleDelayedAlarm(this, 4);
    	} catch (Exception e) {
		}
    	
    	try {unregisterReceiver(receiver);} catch (Exception e1) {}
    	
    	try{
    		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, DataUpdateService.getInstance());
    	} catch (Exception e) {
    	}
    	
        super.onDestroy();

    }
    
    /**
     * Runs when the app's task is removed; same steps as onDestroy, plus disconnecting and
     * dropping the fused client.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) 
    {
    	DebugLog.trace("WWW report DUService onTaskRemoved");
    	running=false;
        try {
            MyAlarmReceiver.scheduleDelayedAlarm(this, 4);
    	} catch (Exception e) {
		}
    	
    	try {unregisterReceiver(receiver);} catch (Exception e1) {}
    	
    	try{
    		LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, DataUpdateService.getInstance());
    		apiClient.disconnect();
    	} catch (Exception e) {
    	}
    	// Cleared so the next startUpdates connects a new client, which asks for updates again.
    	apiClient=null;
    	
    	super.onTaskRemoved(rootIntent);
    }
  
    /**
     * No binding is offered; the service runs only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * START_STICKY lets the system recreate the service after killing it, possibly with a null
     * intent, which is only logged.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		DebugLog.trace("QWQ: Service onStartCommand"+(intent==null?"null":intent.getAction()));
		return START_STICKY;
	}
    
    
    /**
     * With id null the action is update-all; otherwise update-once with extra cityID and, for a
     * location, extra loc "1". Example: ("123", true) sends update-once with cityID=123 and loc=1.
     * The intent has no component, so any receiver registered for the action gets it.
     */
    public static void sendUpdateBroadcast(Context ctx, String id, boolean isLocation)
    {
    	DataUpdateService.startUpdates();
    	
		Intent intent = new Intent();
		
		if(id==null)
		{
			intent.setAction("dataupdateserviceWNA03action_update_all");
		}
		else
		{
			intent.setAction("dataupdateserviceWNA03action_update_once");
			intent.putExtra("cityID",id);
			if(isLocation)
				intent.putExtra("loc","1");
		}
		
		ctx.sendBroadcast(intent);
	}
    
    /**
     * Returns null when the fused client is available and connected. Otherwise the single-update
     * requests refresh the providers' cached fixes for later calls, while this call returns from
     * last known fixes. A missing instance throws inside the try and yields null.
     */
    @SuppressWarnings("deprecation")
	public static Location getProviderLocation(){
    	Location lastLocation=null;
    	
    	// The providers also stand in while the fused client is missing or not connected yet.
    	if(!PlayServicesChecker.isPlayServicesAvailable() || apiClient==null || !apiClient.isConnected()) {
    	
    	try{
        	LocationManager manager = (LocationManager)getInstance().getSystemService(Context.LOCATION_SERVICE );
			PassiveLocationListener listener = new PassiveLocationListener();
                		try {
                			manager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, listener, Looper.getMainLooper() );
                		} catch (Exception ex) {
                    		DebugLog.trace(ex.getMessage());
                		}
                		try {
                			manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, listener, Looper.getMainLooper() );
                		} catch (Exception ex) {
                    		DebugLog.trace(ex.getMessage());
                		}
                		try {
                			manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, listener, Looper.getMainLooper() );
                		} catch (Exception ex) {
                    		DebugLog.trace(ex.getMessage());
                		}
                		// Only enabled providers are consulted; a provider with no last fix is
                		// skipped.
                		for(String provider: manager.getProviders(true)){
                			Location known = manager.getLastKnownLocation(provider);
                			if (known == null) {
                				continue;
                			}
                			// Accuracy is a radius in meters, so smaller wins: network at 30 m and
                			// GPS at 10 m gives the GPS fix.
                			if (lastLocation == null || known.getAccuracy() < lastLocation.getAccuracy()) {
                				lastLocation = known;
                			}
                		}
				
    	}catch(Exception e){}
    	}
    	return lastLocation;
    }
    
    /**
     * Tries the fused last location first. If that throws, for example on a null client, it drops
     * and rebuilds the client. A null result then falls back to the providers, which a
     * just-rebuilt, not yet connected client always sends it to.
     */
    public static Location getLastLocation()
    {
    	Location loc=null;
    	try{
    		loc = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
    	}catch(Exception e)
    	{
		
		try{
			DebugLog.trace("report Service getLocation e"+e.getMessage());
			LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, DataUpdateService.getInstance());
			apiClient=null;
			connectClient(DataUpdateService.getInstance());
		}catch(Exception ex){}
    	}
    	if(loc ==null) {
    		loc = getProviderLocation();
    	}
    	
    	return loc;
    }
    
    /**
     * Updates are requested only if fine or coarse location permission is granted; otherwise this
     * connection never asks for them.
     */
    @Override
	public void onConnected(Bundle bundle) {
		DebugLog.trace("QWQ: onConnected");
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED || 
				ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED)
		LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
	}

	@Override
	public void onConnectionSuspended(int reason) {
		DebugLog.trace("QWQ: report Service onConnectionSuspended:"+reason);
	}

	/**
	 * The error dialog needs a live activity and is not shown when the Amazon maps check passes.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		DebugLog.trace("QWQ: onConnectionFailed");
		
		if(WeatherApp.getActivity()!=null && !PlayServicesChecker.isAmazonMapsAvailable())
        DialogUtils.showConnectionResultError(connectionResult,null,WeatherApp.getActivity());
	}

	/**
	 * The fix itself is not stored; each delivery, about every 15 minutes, only triggers a check
	 * that restarts the service if it has stopped.
	 */
	@Override
	public void onLocationChanged(Location location) {
		DebugLog.trace("QWQ: onLocationChanged");
		NetworkUtils.ServiceMonitor.restartServiceIfStopped(this);
	}

	
}
