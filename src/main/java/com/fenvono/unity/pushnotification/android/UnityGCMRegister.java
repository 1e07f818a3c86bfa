package com.fenvono.unity.pushnotification.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Registers the device for GCM push notifications and schedules local
 * notifications on behalf of Unity.
 */
public class UnityGCMRegister
{
	/**
	 * The constructor overwrites this field, so the most recently constructed object becomes the
	 * shared instance.
	 */
	private static UnityGCMRegister instance;

	public UnityGCMRegister()
	{
		instance = this;
		UnityGCMRegister.MASS_LOG("UnityGCMRegister");
		
	}
	public final int		LOCAL_NOTIFICATION_REQUEST_CODE = 15482;

	public static String		assetsDirectory								= "";
	public static UnityGCMRegister instance()
	{
		// Lazy creation is not synchronized; callers are expected to use a single thread.
		if( instance == null )
		instance = new UnityGCMRegister();
		return instance;
	}
	public static final void MASS_LOG( String _logText)
	{
	}
	public void setContext(Context p_context)
	{
		UnityGCMRegister.MASS_LOG("setContext");
		context = p_context;
	}
	/**
	 * setContext must run first, since the availability check and preferences both need the
	 * context.
	 */
	public void RegisterForRemoteNotificationTypes( String _pushNotificationSenderId)
	{
		pushNotificationSenderId_ = _pushNotificationSenderId;
		SetGooglePlayAvailable();
		if( bIsGooglePlayAvailable_ )
		{
			gcm = GoogleCloudMessaging.getInstance(context);
			pushNotificationToken_ = this.getRegistrationId(this.context);
			// An empty token means none is stored, the app version changed or the hour-long expiry
			// passed, so a fresh registration is requested in the background.
			if (pushNotificationToken_.length() == 0)
			{
				this.registerBackground();
			}
			else
			{
		// A cached token is still delivered to Unity, so Unity gets the token on every call either
		// way.
		UnityGCMRegister.sendMessageToUnity( "AndroidPushNotificationSetDeviceToken", pushNotificationToken_);
			}
		}
	}
	public boolean IsGooglePlayAvailable()
	{
		SetGooglePlayAvailable();
		return bIsGooglePlayAvailable_;
	}
	public static boolean IsAmazonGameCircleAvailable()
	{
	    boolean result = false;
	    try
	    {
	        // Each of these checks reports whether a class can be loaded at runtime, which lets
	        // one build run with or without the library.
	        Class.forName("com.amazon.ags.api.AmazonGamesClient");
	        result = true;
	    }
	    catch(Exception e)
	    {
	        // AmazonGamesClient is not available
	    }
	    return result;
	}
	public static boolean IsAmazonInAppPurchaseAvailable()
	{
	    boolean result = false;
	    try
	    {
	        Class.forName("com.amazon.inapp.purchasing.PurchasingManager");
	        result = true;
	    }
	    catch(Exception e)
	    {
	        // Amazon InAppPurchasing is not available
	    }
	    return result;
	}
	public static boolean IsAmazonPushNotificationAvailable()
	{
	    boolean result = false;
	    try
	    {
	        Class.forName("com.amazon.device.messaging.ADM");
	        result = true;
	    }
	    catch(Exception e)
	    {
	        // Amazon PushNotification is not available
	    }
	    return result;
	}
	private void SetGooglePlayAvailable()
	{
		// Starts true and is cleared by any failed check; a missing, invalid, outdated or disabled
		// Play services leaves it false.
		bIsGooglePlayAvailable_ = true;
// to check if the Google Play services are on your device, call getPackageInfo()
		try
		{
		context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		}
	    catch(PackageManager.NameNotFoundException e)
	    {
	    	bIsGooglePlayAvailable_ = false;
			UnityGCMRegister.MASS_LOG("initGooglePlay NameNotFoundException not found 1" );
	    }
		if (bIsGooglePlayAvailable_)
		{
		    // Check device for Google Play services.
			try
			{
		    int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		    switch (connectionStatusCode)
		    {
		        case ConnectionResult.SUCCESS:
		        {
		        }
		        break;

		        case ConnectionResult.SERVICE_MISSING:
		        case ConnectionResult.SERVICE_INVALID:
		        case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
		        case ConnectionResult.SERVICE_DISABLED:
		        {
		        	bIsGooglePlayAvailable_ = false;
					UnityGCMRegister.MASS_LOG("initGooglePlay NameNotFoundException not found 2" );
		        }
		        break;
		    }
		    }
		    catch(Exception e)
		    {
		    	bIsGooglePlayAvailable_ = false;
				UnityGCMRegister.MASS_LOG("initGooglePlay NameNotFoundException not found 3" );
		    }
		}
	}
	GoogleCloudMessaging gcm;
	SharedPreferences prefs;
	private Context context;
	private String pushNotificationToken_ = "";
	private String pushNotificationSenderId_ = "";
	private boolean bIsGooglePlayAvailable_;
	/**
	 * {@code SharedPreferences} key for persisting the registration token.
	 */
	private static final String PROPERTY_REG_ID = "PROPERTY_REG_ID";
	/**
	 * {@code SharedPreferences} key for storing the app version code
	 * associated with the device registration token.
	 */
	private static final String PROPERTY_APP_VERSION = "PROPERTY_APP_VERSION";
	/**
	 * {@code SharedPreferences} key for storing the device registration
	 * expiration time. The value is a timestamp expressed in milliseconds
	 * using UTC time.
	 */
	private static final String PROPERTY_ON_SERVER_EXPIRATION_TIME = "PROPERTY_ON_SERVER_EXPIRATION_TIME";
	/**
	 * The device registration token expiration interval from the time
	 * it is stored on the device: 1 hour.
	 */
	private static final long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600;
	/**
	 * Gets the current registration ID for application on GCM service.
	 * <p>
	 * If result is empty, the device is not registered or the registration
	 * has to be renewed.
	 *
	 * @return registration ID, or empty string if none is stored, the app
	 *         version changed or it's expired.
	 * @see #isRegistrationExpired()
	 */
	private String getRegistrationId(Context context)
	{
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0)
		{
			UnityGCMRegister.MASS_LOG( "Registration not found.");
			registrationId = "";
		}
		else
		{
			// Check if app was updated; if so, it must clear the registration
			// ID since the existing regID is not guaranteed to work with the
			// new app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion || isRegistrationExpired())
			{
				UnityGCMRegister.MASS_LOG( "App version changed or registration expired.");
				registrationId = "";
			}
		}
		return registrationId;
	}
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context)
	{
		// The registration ID is persisted in shared preferences.
		return context.getSharedPreferences(UnityGCMRegister.class.getSimpleName(), Context.MODE_PRIVATE);
	}
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context)
	{
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			// Should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	/**
	 * Tests if the device's registration expiration time has passed.
	 * <p>
	 * This method checks if the current device registration is expired, in
	 * order to force a registration renewal.
	 *
	 * @return true if the registration is expired, or false if the
	 *         registration can still be used.
	 */
	private boolean isRegistrationExpired()
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		// checks if the token is expired
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		// The expiry is one hour after storing, e.g. stored at 1,000,000 ms it stays valid until
		// 4,600,000 ms.
		return System.currentTimeMillis() > expirationTime;
	}
	private void registerBackground()
    {
        // gcm.register blocks on the network, so it runs off the calling thread; the token field
        // is written from that background thread.
        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... params)
            {
                String msg = "";
                try
                {
                    if (gcm == null)
                    {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    pushNotificationToken_ = gcm.register(pushNotificationSenderId_);
                    msg = "Device registered, registration id=" + pushNotificationToken_;
                    // Persist the regID - no need to register again.
                    setRegistrationId(context, pushNotificationToken_);
                	UnityGCMRegister.sendMessageToUnity( "AndroidPushNotificationSetDeviceToken", pushNotificationToken_);
                } catch (IOException ex)
                {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
            @Override
            protected void onPostExecute(String msg)
            {
            	UnityGCMRegister.MASS_LOG( msg + "\n");
            }
        }.execute(null, null, null);
    }
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *        application's context.
	 * @param regId
	 *        registration ID
	 */
	private void setRegistrationId(Context context, String regId)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		UnityGCMRegister.MASS_LOG( "Setting registration expiry time to " + new Timestamp(expirationTime));
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		// commit writes synchronously, which is acceptable because this runs on the background
		// thread.
		editor.commit();
	}
	public static void sendMessageToUnity( String methodName, String message)
	{
		try
		{
			// Delivered to a Unity GameObject named "MassPack", whose script must have a method
			// with the given name.
			UnityPlayer.UnitySendMessage("MassPack", methodName, message);
			UnityGCMRegister.MASS_LOG( "sendMessageToUnity methodName: " + methodName + " message: " + message);
		} catch (Exception e)
		{
			UnityGCMRegister.MASS_LOG( "Message exception: " + e.toString());
		}
	}
	public void ScheduleLocalNotification( String _message, int _seconds, String _soundName, int _badge)
	{
		try
		{
			UnityGCMRegister.MASS_LOG( "ScheduleLocalNotification _message: " + _message + " _seconds: " + _seconds + " _soundName: " + _soundName + " _badge: " + _badge);
		
				Intent localNotificationIntent = new Intent(this.context, UnityLocalBroadcastReceiver.class);
				localNotificationIntent.putExtra("MESSAGE", _message);
				localNotificationIntent.putExtra("SOUND", _soundName);
				// A fixed request code means each new schedule replaces the previous one;
				// FLAG_UPDATE_CURRENT gives the existing PendingIntent the new message's extras.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, LOCAL_NOTIFICATION_REQUEST_CODE, localNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, _seconds);
				// RTC does not wake the device; the alarm is delivered at the next wake after the
				// time passes.
				alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
			
		} catch (Exception e)
		{
			UnityGCMRegister.MASS_LOG( "Message exception: " + e.toString());
		}
	}
	public void ScheduleLocalNotificationWithId( int _id, String _message, int _seconds, String _soundName, int _badge)
	{
		try
		{
			UnityGCMRegister.MASS_LOG( "ScheduleLocalNotification _message: " + _message + " _seconds: " + _seconds + " _soundName: " + _soundName + " _badge: " + _badge + " _id: " + _id);
		
				Intent localNotificationIntent = new Intent(this.context, UnityLocalBroadcastReceiver.class);
				localNotificationIntent.putExtra("MESSAGE", _message);
				localNotificationIntent.putExtra("SOUND", _soundName);
				// Alarms with different ids coexist; reusing an id replaces that alarm and its
				// extras.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, _id, localNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.SECOND, _seconds);
				alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), pendingIntent);
			
		} catch (Exception e)
		{
			UnityGCMRegister.MASS_LOG( "Message exception: " + e.toString());
		}
	}
	public void CancelLocalNotificationWithId( int _id)
	{
		try
		{
			UnityGCMRegister.MASS_LOG( "CancelLocalNotificationWithId _id: " + _id);
		
				Intent localNotificationIntent = new Intent(this.context, UnityLocalBroadcastReceiver.class);
				// Cancelling matches by id and target class only, since extras are ignored when
				// PendingIntents are compared.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, _id, localNotificationIntent, 0);
				AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			
		} catch (Exception e)
		{
			UnityGCMRegister.MASS_LOG( "Message exception: " + e.toString());
		}
	}
}
