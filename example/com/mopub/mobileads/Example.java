package com.mopub.mobileads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.SurfaceHolder;

import com.fenvono.testing.Host;
import com.fenvono.unity.pushnotification.android.UnityGCMRegister;
import com.fenvono.unity.pushnotification.android.UnityLocalIntentService;
import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;
import com.fenvono.unityandroidgoogleplayplugin.GooglePlayPlugin;
import com.fenvono.unityandroidgoogleplayplugin.UnityProxyActivity;
import com.fenvono.unityandroidmasspackplugin.MassPackPlugin;
import com.fenvono.unityandroidmopubplugin.MopubPlugin;
import com.fenvono.videoplugin.AndroidVideoPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The hosts' part, under Robolectric: Android starts the game activity, Unity's scripts call each
 * plug-in, MoPub loads a rewarded adapter. It prints what Unity hears (the stand-in's
 * UnitySendMessage lines) and, where Unity hears nothing, what happened. It sits in MoPub's package
 * because MoPub calls its adapters' protected methods from there.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	private static void say(String line)
	{
		System.out.println("  -> " + line);
	}

	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// AsyncTasks queue on this executor until runAll(), so push registration runs only at the
		// runAll() below, not during the call that starts it.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);

		// Android: the launcher starts the game activity on a touch screen; Play services are on this device.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// The launcher intent from the manifest. setup() takes the activity through create, start
		// and resume before any plug-in is given it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(UnityPushNotificationActivity.class, launch).setup().get();
		// Installed after the activity is up but before any plug-in checks for Play services; Init
		// and registration read it at call time.
		Host.installPlayServices(app);
		say("started " + activity.getClass().getSimpleName());

		// MassPack
		MassPackPlugin massPack = MassPackPlugin.instance();
		massPack.setContext(activity);
		say("isTablet: " + massPack.isTablet());
		massPack.AndroidShowNativeAlertDialog("Welcome", "Ready to play?", "OK", "Later");
		((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// Notifications: register for pushes, then a local notification whose alarm fires.
		UnityGCMRegister notifications = UnityGCMRegister.instance();
		notifications.setContext(activity);
		notifications.RegisterForRemoteNotificationTypes("1234567890");
		// Without this the registration task never runs and no device token is sent.
		background.runAll();
		notifications.ScheduleLocalNotification("Your energy is full!", 5, "default", 1);
		// Sending the alarm's PendingIntent is how the alarm fires. Idling lets the receiver run,
		// and the receiver starts the service.
		shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();
		// Robolectric only records the service start. This builds the service from that intent and
		// starts it with flags 0 and start ID 1.
		Robolectric.buildService(UnityLocalIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The service's work runs on its own looper, not the main one.
		Host.idleBackgroundLoopers();
		for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			say("notification posted: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		// Google Play Games: Android opens the proxy activity that Authenticate asks for.
		GooglePlayPlugin games = GooglePlayPlugin.instance();
		games.setContext(activity);
		games.Init();
		games.Authenticate();
		// Authenticate only records a start request, so the proxy is built from that intent. The
		// main looper is then idled so sign-in can answer.
		Robolectric.buildActivity(UnityProxyActivity.class, shadowOf(activity).getNextStartedActivity()).create();
		ShadowLooper.idleMainLooper();
		games.SubmitScore("leaderboard_high_scores", 1200, 7);

		// MoPub plug-in
		MopubPlugin mopub = MopubPlugin.instance();
		mopub.setContext(activity);
		mopub._moPubCreateBanner(MopubPlugin.MoPubBannerType_Size320x50, MopubPlugin.MoPubAdPosition_BottomCenter, "banner-unit");
		mopub._moPubRequestInterstitialAd("interstitial-unit", "{}");
		mopub._moPubInitializeRewardedVideo();
		mopub._moPubRequestRewardedVideo("rewarded-unit", "{}");
		// Lets load callbacks posted to the main looper arrive before the shows.
		ShadowLooper.idleMainLooper();
		mopub._moPubShowInterstitialAd("interstitial-unit");
		mopub._moPubOnResume();
		mopub._moPubShowRewardedVideo("rewarded-unit");
		mopub._moPubOnResume();

		// MoPub loads and shows a rewarded adapter; the plug-in is its rewarded listener.
		Map<String, String> serverExtras = new HashMap<String, String>();
		serverExtras.put("gameId", "1016956");
		serverExtras.put("zoneId", "rewardedVideoZone");
		serverExtras.put("Reward", "25");
		UnityAdsRewardedVideoCustomEvent unityAds = new UnityAdsRewardedVideoCustomEvent();
		// MoPub's order: initialize the SDK, then load with the same extras.
		unityAds.checkAndInitializeSdk(activity, new HashMap<String, Object>(), serverExtras);
		unityAds.loadWithSdkInitialized(activity, new HashMap<String, Object>(), serverExtras);
		ShadowLooper.idleMainLooper();
		// Shows only when the load left a video ready.
		if (unityAds.hasVideoAvailable())
		{
			unityAds.showVideo();
		}

		// Video plug-in: the host lays the surface out, then delivers its creation and the player's prepared event.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		AndroidVideoPlugin video = AndroidVideoPlugin.instance();
		video.setContext(activity, app.getApplicationInfo().dataDir);
		video.androidMoviePlayerPlayTapToSkip("clip.mp4");
		say("video state after play: " + video.androidMoviePlayerGetMovieState());
		// Lays the view out first. Robolectric creates no surface, so surfaceCreated is handed to
		// each callback the view registered.
		ShadowLooper.idleMainLooper();
		for (SurfaceHolder.Callback callback : shadowOf(video.mSurfaceView).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(video.mSurfaceView.getHolder());
		}
		// The prepared event is also delivered by hand; until then the state read above reflects
		// play before preparation.
		shadowOf(video.mMediaPlayer).invokePreparedListener();
		say("video state once prepared: " + video.androidMoviePlayerGetMovieState());
		Host.tap(activity, video.mSurfaceView);
		say("video state after a tap: " + video.androidMoviePlayerGetMovieState());
	}
}
