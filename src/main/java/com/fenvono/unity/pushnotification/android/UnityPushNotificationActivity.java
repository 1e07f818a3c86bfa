/*
 * Runs Unity's player activity unchanged, except that onCreate writes a debug log entry once the
 * base setup has finished.
 */
package com.fenvono.unity.pushnotification.android;

import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Activity extending the base Unity Activity.
 */
public class UnityPushNotificationActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.d("UnityPushNotificationActivity", "onCreate called!");
	}
}
