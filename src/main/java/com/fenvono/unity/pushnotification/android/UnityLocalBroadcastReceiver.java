/*
 * Receives the alarms that UnityGCMRegister schedules and retargets each intent, extras intact, to
 * UnityLocalIntentService, holding a wake lock until that service releases it.
 */
package com.fenvono.unity.pushnotification.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the scheduled local notification alarms and hands them to
 * {@code UnityLocalIntentService}.
 */
public class UnityLocalBroadcastReceiver extends WakefulBroadcastReceiver
{
  /**
   * {@inheritDoc}
   */
  @Override
  public void onReceive(Context context, Intent intent)
  {
	    ComponentName comp = new ComponentName(context.getPackageName(), UnityLocalIntentService.class.getName());
	    // The received intent is reused, so the MESSAGE and SOUND extras reach the service.
	    startWakefulService(context, (intent.setComponent(comp)));
	    setResultCode(Activity.RESULT_OK);
  }
}
