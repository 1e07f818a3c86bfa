package com.fenvono.unity.pushnotification.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * This class is used by the Google Cloud Messaging service to send the
 * messages to the device.
 */
public class UnityGCMBroadcastReceiver extends WakefulBroadcastReceiver
{
  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Explicitly specify that UnityGCMIntentService will handle the intent.
    ComponentName comp = new ComponentName(context.getPackageName(), UnityGCMIntentService.class.getName());
    // Start the service, keeping the device awake while it is launching.
    startWakefulService(context, (intent.setComponent(comp)));
    // Marks the broadcast as handled; the actual work runs in UnityGCMIntentService, which
    // releases the wake lock when done.
    setResultCode(Activity.RESULT_OK);
  }
}
