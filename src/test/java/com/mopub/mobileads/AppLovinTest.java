/*
 * Robolectric tests of the AppLovin rewarded video adapter and its shared static state. They cover
 * caching requested zones, showing, paying the configured reward, refusing bad zones and second
 * shows, and caching zones asked for during a show once it ends. Outcomes reach MoPub's rewarded
 * listener, a Recorder installed in setUp, while the AppLovin callbacks are invoked by hand on the
 * shared delegate. Because the state is static, setUp resets it each time, and a test may call
 * setUp again to start over.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLovinTest
{
	private Activity activity;
	private Recorder mopub;

	/** A new process: AppLovin not started, nothing cached or showing. */
	@Before
	public void setUp() throws Exception
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		mopub = Recorder.rewarded();
		// The private static fields are reset by reflection: the flag to false and the cached ad
		// to null.
		for (String name : new String[] { "bIsInitialized", "incentivizedInterstitial" })
		{
			Field field = AppLovinShared.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, name.startsWith("b") ? (Object) false : null);
		}
		AppLovinShared.isAppLovinCaching = false;
		AppLovinShared.isAppLovinShowing = false;
		AppLovinShared.videoShowingZoneId = AppLovinShared.DEFAULT_ZONE_ID;
	}

	private AppLovinRewardedVideo load(String zoneId, String reward) throws Exception
	{
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("zoneId", zoneId);
		// The Reward extra sets the amount paid, so 10 is reported as reward a 10.
		extras.put("Reward", reward);
		AppLovinRewardedVideo event = new AppLovinRewardedVideo();
		event.checkAndInitializeSdk(activity, new HashMap<String, Object>(), extras);
		event.loadWithSdkInitialized(activity, new HashMap<String, Object>(), extras);
		return event;
	}

	@Test
	public void rewardedVideoCachesShowsAndPaysItsReward() throws Exception
	{
		AppLovinRewardedVideo event = load("a", "10");
		ShadowLooper.idleMainLooper();
		assertTrue(event.hasVideoAvailable());

		event.showVideo();
		// Hiding the ad reports the reward and then the close.
		AppLovinShared.getDelegate().adHidden(null);

		assertEquals(asList("loaded a", "started a", "reward a 10", "closed a"), mopub.events);
	}

	@Test
	public void sdkStartsOnce()
	{
		assertTrue(AppLovinShared.initializeSdk(activity, new HashMap<String, String>()));
		AppLovinShared.AppLovinSingletonDelegate delegate = AppLovinShared.getDelegate();
		assertFalse(AppLovinShared.initializeSdk(activity, new HashMap<String, String>()));
		assertSame(delegate, AppLovinShared.getDelegate());
	}

	@Test
	public void cachingSettlesEveryWaitingZone() throws Exception
	{
		load("a", "1");
		load("b", "1");
		ShadowLooper.idleMainLooper();
		// Once caching has finished, a new zone is reported loaded at once, while an empty or null
		// zone fails at once.
		load("c", "1");
		load("", "1");
		load(null, "1");
		assertEquals(asList("loaded a", "loaded b", "loaded c", "failed ", "failed null"), mopub.events);

		setUp();
		load("d", "1");
		load("e", "1");
		// One caching failure fails every zone still waiting.
		AppLovinShared.getDelegate().failedToReceiveAd(204);
		assertEquals(asList("failed d", "failed e"), mopub.events);
	}

	@Test
	public void zonesAskedForDuringAShowAreCachedWhenItEnds() throws Exception
	{
		AppLovinRewardedVideo a = load("a", "1");
		ShadowLooper.idleMainLooper();
		a.showVideo();
		// Requested while a is showing; b is reported loaded only after a is hidden and the looper
		// runs.
		AppLovinRewardedVideo b = load("b", "2");
		AppLovinShared.getDelegate().adHidden(null);
		ShadowLooper.idleMainLooper();
		b.showVideo();
		load("c", "3");
		// Declining reports the reward and then a playback error instead of a close.
		AppLovinShared.getDelegate().userDeclinedToViewAd(null);
		ShadowLooper.idleMainLooper();

		assertEquals(asList("loaded a", "started a", "reward a 1", "closed a", "loaded b",
				"started b", "reward b 2", "playback error b", "loaded c"), mopub.events);
	}

	@Test
	public void showRules() throws Exception
	{
		AppLovinRewardedVideo none = load("none", "0");
		ShadowLooper.idleMainLooper();
		// A second show while the first is on screen is a playback error, and a reward of 0 is
		// never reported.
		none.showVideo();
		none.showVideo();
		AppLovinShared.getDelegate().userDeclinedToViewAd(null);
		assertEquals(asList("loaded none", "started none", "playback error none", "playback error none"), mopub.events);
		// After the decline, nothing counts as showing.
		assertFalse(AppLovinShared.isVideoShowing());
	}
}
