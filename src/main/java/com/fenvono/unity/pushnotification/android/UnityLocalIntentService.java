package com.fenvono.unity.pushnotification.android;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * This {@code IntentService} does the actual handling of a local notification.
 * {@code UnityLocalBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class UnityLocalIntentService extends IntentService
{
	public static final String	TAG				= "UnityLocalIntentService";
	public static final int		NOTIFICATION_ID	= 1;
	private NotificationManager		mNotificationManager;
	NotificationCompat.Builder		builder;

	public static final void MASS_LOG( String _logText)
	{
	}
	public UnityLocalIntentService()
	{
		super("UnityLocalIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// Extras come from ScheduleLocalNotification; a null Bundle throws here and skips the wake
		// lock release below.
		Bundle extras = intent.getExtras();
		try
		{
			if (!extras.isEmpty())
			{
				// Post notification of the scheduled message.
				// Get data from message
				String msg = extras.getString("MESSAGE");
				String sound = extras.getString("SOUND");
				sendNotification(this.getAppLabel(), msg, sound);
			}
			// Release the wake lock provided by the WakefulBroadcastReceiver.
			UnityGCMBroadcastReceiver.completeWakefulIntent(intent);
		} catch (Exception ex)
		{
			UnityLocalIntentService.MASS_LOG("UnityLocalIntentService onHandleIntent exception: " + ex.toString());
		}

	}

	/**
	 * Get application label
	 * 
	 * @return the application label, or "Unknown" if it cannot be read
	 */
	public String getAppLabel()
	{
		PackageManager lPackageManager = getPackageManager();
		ApplicationInfo lApplicationInfo = null;
		try
		{
			lApplicationInfo = lPackageManager.getApplicationInfo(getApplicationInfo().packageName, 0);
		} catch (final PackageManager.NameNotFoundException e)
		{
		}
		return (String) ((lApplicationInfo != null) ? lPackageManager.getApplicationLabel(lApplicationInfo)
				: "Unknown");
	}

	/**
	 * Put the message into a notification and post it.
	 */
	private void sendNotification(String app_name, String msg, String sound)
	{
	if( app_name==null || msg==null )
	return;

	// Keyed by message text, so repeats of the same local message replace one notification instead
	// of stacking.
	int _notificationId = msg.hashCode();

	UnityLocalIntentService.MASS_LOG("UnityLocalIntentService sendNotification: " + msg + " sound: " + sound);
	try
	{
	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
	PendingIntent contentIntent = PendingIntent.getActivity(this, _notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	Resources res = getResources();
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	.setSmallIcon(res.getIdentifier("app_icon", "drawable", getPackageName()))
	.setContentTitle(app_name).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	.setContentText(msg).setAutoCancel(true);
	if( sound != null )
	{
	Uri _soundUri = null;
	// "none" or an empty name gives a silent notification; "default" uses the system sound.
	if( !(sound.equals("none") || sound.length() == 0) )
	{
	if( sound.equals("default") )
	_soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
	else
	{
	// strip the file extension to get the raw resource name
	String[] _soundFileNameParts = sound.split("\\.");
	String _soundFileName = sound;
	// "chime.wav" becomes "chime"; only text before the first dot is used as the raw resource
	// name.
	if( _soundFileNameParts.length >= 2 )
	_soundFileName = _soundFileNameParts[0];
	int _rawSound = res.getIdentifier(_soundFileName, "raw", getPackageName());
	UnityLocalIntentService.MASS_LOG("sound: " + sound + " _soundFileName: " + _soundFileName + " _rawSound: " + _rawSound);
	// An unknown raw name falls back to the default notification sound rather than silence.
	if( _rawSound == 0 )
	_soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
	else
	_soundUri = Uri.parse("android.resource://" + this.getPackageName() + "/" + _rawSound);
	}
	}
	if( _soundUri != null )
	mBuilder.setSound(_soundUri);
	}
	mBuilder.setContentIntent(contentIntent);
	mNotificationManager.notify(_notificationId, mBuilder.build());
	} catch (Exception ex)
	{
	UnityLocalIntentService.MASS_LOG("UnityGCMIntentService sendNotification exception: " + ex.toString());
	}
	}
}
