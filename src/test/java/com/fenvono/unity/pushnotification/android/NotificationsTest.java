/*
 * Robolectric tests for UnityGCMRegister: push registration and token storage, GCM pushes turned
 * into notifications, and local notifications driven by alarms. Registration's AsyncTask work
 * lands on a paused executor, so it runs only when a test calls background.runAll, and what Unity
 * hears is read from the lines UnityMessages captures. Pushes and alarms each reach the plug-in as
 * a broadcast whose receiver starts a service, which runStartedService then creates, runs and
 * destroys. The register is the shared instance, given this test's activity in setUp.
 */
package com.fenvono.unity.pushnotification.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;

import com.fenvono.testing.Host;
import com.fenvono.testing.UnityMessages;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
	/**
	 * The rule swaps System.out before each test, so only lines printed during the current test
	 * are read back.
	 */
	@Rule
	public UnityMessages unity = new UnityMessages();

	private Activity activity;
	private UnityGCMRegister register;
	/**
	 * Work queued here stays pending until runAll, which lets a test check that nothing was sent
	 * before the background step.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		// The executor is installed before any registration call, so the plug-in's tasks are
		// queued on it.
		ShadowPausedAsyncTask.overrideExecutor(background);
		register = UnityGCMRegister.instance();
		register.setContext(activity);
	}

	/**
	 * Each token is the text between the prefix and the closing bracket, e.g. "UnitySendMessage
	 * MassPack.AndroidPushNotificationSetDeviceToken(sender-1:x)" gives "sender-1:x".
	 */
	private List<String> tokensSent()
	{
		List<String> tokens = new java.util.ArrayList<String>();
		for (String line : unity.lines())
		{
			String prefix = "UnitySendMessage MassPack.AndroidPushNotificationSetDeviceToken(";
			if (line.startsWith(prefix))
			{
				tokens.add(line.substring(prefix.length(), line.length() - 1));
			}
		}
		return tokens;
	}

	/**
	 * Returns the last token sent at any point in this test, so a call that sends nothing after an
	 * earlier success still returns the earlier token; null only when no token was sent at all.
	 */
	private String registerNow(String senderId)
	{
		register.RegisterForRemoteNotificationTypes(senderId);
		background.runAll();
		ShadowLooper.idleMainLooper();
		List<String> tokens = tokensSent();
		return tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
	}

	private SharedPreferences prefs()
	{
		// The preference file from which the stored token, app version and expiry are read back.
		return activity.getSharedPreferences("UnityGCMRegister", Context.MODE_PRIVATE);
	}

	@Test
	public void registersInTheBackgroundAndStoresTheTokenForAnHour()
	{
		Host.installPlayServices(activity);
		assertTrue(register.IsGooglePlayAvailable());
		long before = System.currentTimeMillis();

		register.RegisterForRemoteNotificationTypes("sender-1");
		// Nothing reaches Unity until the queued background work runs.
		assertTrue(tokensSent().isEmpty());
		background.runAll();

		String token = tokensSent().get(0);
		assertTrue(token.startsWith("sender-1:"));
		assertEquals(token, prefs().getString("PROPERTY_REG_ID", ""));
		assertEquals(1, prefs().getInt("PROPERTY_APP_VERSION", -1));
		long expiry = prefs().getLong("PROPERTY_ON_SERVER_EXPIRATION_TIME", 0);
		// The expiry must be one hour (3,600,000 ms) after some moment between the test's start
		// and now.
		assertTrue(expiry >= before + 3600 * 1000 && expiry <= System.currentTimeMillis() + 3600 * 1000);
	}

	@Test
	public void storedTokenIsSentAgainUntilTheVersionChangesOrItExpires()
	{
		Host.installPlayServices(activity);
		String first = registerNow("sender-1");

		// A second registration resends the stored token instead of fetching a new one, so two
		// sends in all.
		assertEquals(first, registerNow("sender-1"));
		assertEquals(2, tokensSent().size());

		// A stored version unlike the current one makes the stored token stale, so a new one is
		// fetched.
		prefs().edit().putInt("PROPERTY_APP_VERSION", 99).commit();
		String second = registerNow("sender-1");
		assertNotEquals(first, second);

		// An expiry one millisecond in the past likewise forces a fresh registration.
		prefs().edit().putLong("PROPERTY_ON_SERVER_EXPIRATION_TIME", System.currentTimeMillis() - 1).commit();
		assertNotEquals(second, registerNow("sender-1"));
	}

	@Test
	public void failedOrImpossibleRegistrationSendsNothing()
	{
		// With no Play services package installed, registration yields no token.
		assertFalse(register.IsGooglePlayAvailable());
		assertNull(registerNow("sender-1"));

		Host.installPlayServices(activity);
		// An empty sender ID sends nothing and stores no token.
		assertNull(registerNow(""));
		assertEquals("", prefs().getString("PROPERTY_REG_ID", ""));
	}

	/** Runs the service that a receiver started, as Android would. */
	private void runStartedService(Class<? extends android.app.Service> type)
	{
		// The next service a receiver started must be of the expected type; it is created, started
		// once, and its work on non-main loopers, such as an IntentService's handler, run before
		// it is destroyed.
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(type.getName(), started.getComponent().getClassName());
		ServiceController<? extends android.app.Service> controller = Robolectric.buildService(type, started).create().startCommand(0, 1);
		Host.idleBackgroundLoopers();
		controller.destroy();
	}

	private void push(Intent gcm)
	{
		// The broadcast is delivered only when the main looper idles, and its receiver then starts
		// the service.
		activity.sendBroadcast(gcm.setAction("com.google.android.c2dm.intent.RECEIVE"));
		ShadowLooper.idleMainLooper();
		runStartedService(UnityGCMIntentService.class);
	}

	private Notification posted(String text)
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications())
		{
			// Returns the first posted notification whose text matches, or null when none does.
			if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()))
			{
				return n;
			}
		}
		return null;
	}

	private int postedCount()
	{
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).size();
	}

	@Test
	public void pushPostsNotificationThatOpensTheUnityActivity()
	{
		push(new Intent().putExtra("MESSAGE", "Your crops are ready").putExtra("SOUND", "default"));

		Notification n = posted("Your crops are ready");
		assertEquals("MassPack", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);
		// Tapping the notification opens UnityPlayerNativeActivity.
		assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// The wake lock taken for the push is released once it has been handled.
		assertFalse(lock.isHeld());
	}

	@Test
	public void soundNamesChooseSilenceTheDefaultOrARawResource()
	{
		// Each row is a sound name and the sound URI expected, null meaning silence; "bell.ogg"
		// must resolve to the raw resource "bell", and the name doubles as message text so each
		// case finds its own notification.
		String[][] cases = { { "none", null }, { "", null }, { "unknown.wav", Settings.System.DEFAULT_NOTIFICATION_URI.toString() },
				{ "bell.ogg", "android.resource://" + activity.getPackageName() + "/" + activity.getResources().getIdentifier("bell", "raw", activity.getPackageName()) } };
		for (String[] c : cases)
		{
			push(new Intent().putExtra("MESSAGE", "sound " + c[0]).putExtra("SOUND", c[0]));
			Uri sound = posted("sound " + c[0]).sound;
			// The sound name is the assertion message, so a failure shows which case broke.
			assertEquals(c[0], c[1], sound == null ? null : sound.toString());
		}
	}

	@Test
	public void sendErrorsAndDeletedMessagesPostNothing()
	{
		// Send errors and deleted-message notices post nothing, yet the wake lock is still
		// released.
		push(new Intent().putExtra("message_type", "send_error").putExtra("MESSAGE", "a"));
		push(new Intent().putExtra("message_type", "deleted_messages").putExtra("MESSAGE", "b"));

		assertEquals(0, postedCount());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception
	{
		// Sending the alarm's PendingIntent delivers its broadcast; idling the main looper lets
		// the receiver start the service.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		runStartedService(UnityLocalIntentService.class);
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void localNotificationFiresAfterItsSeconds() throws Exception
	{
		long before = System.currentTimeMillis();
		register.ScheduleLocalNotification("Come back!", 60, "none", 1);

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.type);
		// The alarm is set 60 s, i.e. 60,000 ms, after the moment of scheduling.
		assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);
		fire(alarm);

		Notification n = posted("Come back!");
		assertEquals("MassPack", n.extras.getString(Notification.EXTRA_TITLE));
		// The sound name "none" gives a silent notification.
		assertNull(n.sound);
	}

	@Test
	public void alarmsWithIdsAreKeptApartAndCancelled() throws Exception
	{
		register.ScheduleLocalNotificationWithId(1, "one", 10, "", 0);
		register.ScheduleLocalNotificationWithId(2, "two", 20, "", 0);
		// Different IDs keep separate alarms; cancelling ID 1 leaves only the alarm for "two".
		assertEquals(2, alarms().getScheduledAlarms().size());

		register.CancelLocalNotificationWithId(1);

		assertEquals(1, alarms().getScheduledAlarms().size());
		fire(alarms().getNextScheduledAlarm());
		assertEquals(1, postedCount());
		assertTrue(posted("two") != null);
	}

	@Test
	public void reschedulingAnIdShowsTheLatestMessage() throws Exception
	{
		register.ScheduleLocalNotificationWithId(7, "first", 10, "", 0);
		// Scheduling ID 7 again replaces the earlier message, so the alarm that fires carries
		// "second".
		register.ScheduleLocalNotificationWithId(7, "second", 10, "", 0);

		fire(alarms().getNextScheduledAlarm());

		assertTrue(posted("second") != null);
		assertNull(posted("first"));
	}

	@Test
	public void amazonLibrariesAreNotInThisBuild()
	{
		// None of the Amazon features report themselves available in this build.
		assertFalse(UnityGCMRegister.IsAmazonGameCircleAvailable());
		assertFalse(UnityGCMRegister.IsAmazonInAppPurchaseAvailable());
		assertFalse(UnityGCMRegister.IsAmazonPushNotificationAvailable());
	}
}
