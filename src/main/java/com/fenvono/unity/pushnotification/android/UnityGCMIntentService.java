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

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code UnityGCMBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class UnityGCMIntentService extends IntentService
{
	public static final String	TAG				= "UnityGCMIntentService";
	public static final int		NOTIFICATION_ID	= 1;
	private NotificationManager		mNotificationManager;
	NotificationCompat.Builder		builder;

	public static final void MASS_LOG( String _logText)
	{
	}
	public UnityGCMIntentService()
	{
		super("UnityGCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A null Bundle makes isEmpty throw; the catch below logs it, and the wake lock is still
		// released after it.
		Bundle extras = intent.getExtras();
		try
		{
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you
			// received in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);
			
			/*
			 * Send errors and deleted-messages notices are ignored; every
			 * other message type is posted as a notification.
			 */
			if (!extras.isEmpty())
			{
				// has effect of unparcelling Bundle
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType))
				{
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType))
				{
				} else
				{
					// Post notification of received message.
					// Get data from message
					String msg = extras.getString("MESSAGE");
					String sound = extras.getString("SOUND");
					// The title is always the app label; only MESSAGE and SOUND are read from the
					// payload.
					sendNotification(this.getAppLabel(), msg, sound);
				}
			}
		} catch (Exception ex)
		{
			UnityGCMIntentService.MASS_LOG("UnityGCMIntentService onHandleIntent exception: " + ex.toString());
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		UnityGCMBroadcastReceiver.completeWakefulIntent(intent);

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

	// Notifications are keyed by the message text, so the same text replaces its earlier
	// notification while different texts stack; distinct texts with equal hash codes also replace
	// each other.
	int _notificationId = msg.hashCode();

	UnityGCMIntentService.MASS_LOG("UnityGCMIntentService sendNotification: " + msg + " sound: " + sound);
	try
	{
	mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
	// The request code matches the notification id so each distinct message keeps its own
	// PendingIntent; FLAG_UPDATE_CURRENT refreshes one that already exists.
	PendingIntent contentIntent = PendingIntent.getActivity(this, _notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	Resources res = getResources();
	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	.setSmallIcon(res.getIdentifier("app_icon", "drawable", getPackageName()))
	.setContentTitle(app_name).setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
	.setContentText(msg).setAutoCancel(true);
	if( sound != null )
	{
	Uri _soundUri = null;
	// "none" or an empty string leaves the notification silent; a null sound does too, since no
	// sound is set.
	if( !(sound.equals("none") || sound.length() == 0) )
	{
	if( sound.equals("default") )
	_soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
	else
	{
	// strip the file extension to get the raw resource name
	String[] _soundFileNameParts = sound.split("\\.");
	String _soundFileName = sound;
	// Only the part before the first dot is kept, e.g. "bell.ogg" becomes "bell"; a name without a
	// dot is used unchanged.
	if( _soundFileNameParts.length >= 2 )
	_soundFileName = _soundFileNameParts[0];
	int _rawSound = res.getIdentifier(_soundFileName, "raw", getPackageName());
	UnityGCMIntentService.MASS_LOG("sound: " + sound + " _soundFileName: " + _soundFileName + " _rawSound: " + _rawSound);
	// getIdentifier returns 0 when no raw resource has that name, so an unknown sound falls back
	// to the default notification sound.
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
	UnityGCMIntentService.MASS_LOG("UnityGCMIntentService sendNotification exception: " + ex.toString());
	}
	}
}
