/*
 * Checks the app's launcher entry and resources: the launch intent names
 * UnityPushNotificationActivity, setting that activity up through the launch intent makes it
 * UnityPlayer's current activity, and the app_icon drawable and the "MassPack" label resolve.
 */
package com.fenvono.unity.pushnotification.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityPushNotificationActivityTest
{
	@Test
	public void launcherStartsTheUnityActivity()
	{
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(UnityPushNotificationActivity.class.getName(), launch.getComponent().getClassName());

		Activity activity = Robolectric.buildActivity(UnityPushNotificationActivity.class, launch).setup().get();

		// Only after setup has run does UnityPlayer hold this activity as the current one.
		assertSame(activity, UnityPlayer.currentActivity);
		assertNotNull(activity.getResources().getDrawable(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()), null));
		assertEquals("MassPack", app.getPackageManager().getApplicationLabel(app.getApplicationInfo()).toString());
	}
}
