/*
 * Robolectric tests for the Unity Ads interstitial and rewarded-video custom events, driven
 * through UnityAdsShared and its singleton delegate. Each test builds a new activity, clears the
 * shared initialized flag and takes a new game id, so SDK state from one test does not leak into
 * the next. A load is issued, and the main looper is idled to let the fetch answer arrive. The
 * test then compares the event strings a Recorder collected with the expected order. Delegate
 * callbacks such as onHide are called directly in place of a person closing the ad.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;
import com.unity3d.ads.android.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UnityAdsAdaptersTest
{
	/**
	 * Static so it keeps counting across test instances, giving ids "game-1", "game-2" and so on.
	 */
	private static int sGames;
	private Activity activity;
	private String gameId;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		// Without this reset, initialization from an earlier test would still count and the load
		// path under test would be skipped.
		UnityAdsShared.bIsUnityInitialized = false;
		gameId = "game-" + (++sGames);
	}

	/**
	 * Arguments alternate key then value, so an odd count throws ArrayIndexOutOfBoundsException.
	 * The game id goes in first, so a "gameId" pair overrides it. For example, extras("zoneId",
	 * "video") gives {gameId=game-N, zoneId=video}.
	 */
	private Map<String, String> extras(String... keysAndValues)
	{
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("gameId", gameId);
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			extras.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return extras;
	}

	private Recorder loadInterstitial(UnityAdsInterstitialCustomEvent event, Map<String, String> extras)
	{
		Recorder listener = new Recorder();
		event.loadInterstitial(activity, listener, new HashMap<String, Object>(), extras);
		return listener;
	}

	@Test
	public void interstitialLoadsWhenTheFetchEndsShowsAndIsDismissed()
	{
		UnityAdsInterstitialCustomEvent event = new UnityAdsInterstitialCustomEvent();
		Recorder listener = loadInterstitial(event, extras("zoneId", "video"));
		// Nothing is expected before the main looper runs.
		assertTrue(listener.events.isEmpty());
		ShadowLooper.idleMainLooper();
		assertEquals(asList("loaded"), listener.events);
		// A second initialization is expected to return false once the load above has started the
		// SDK.
		assertFalse(UnityAdsShared.initializeSdk(activity, extras()));

		event.showInterstitial();
		UnityAdsShared.getDelegate().onHide();
		assertEquals(asList("loaded", "shown", "dismissed"), listener.events);

		// Invalidating is expected to drop the "video" interstitial registration from the
		// delegate.
		event.onInvalidate();
		assertFalse(UnityAdsShared.getDelegate().hasInterstitialLocation("video"));
	}

	@Test
	public void interstitialLoadedAfterTheFetchHearsAtOnce()
	{
		loadInterstitial(new UnityAdsInterstitialCustomEvent(), extras("zoneId", "first"));
		ShadowLooper.idleMainLooper();

		// Once the fetch has finished, a load is expected to answer at once, without idling the
		// looper. An empty zone id fails with NETWORK_NO_FILL.
		Recorder second = loadInterstitial(new UnityAdsInterstitialCustomEvent(), extras("zoneId", "second"));
		Recorder unknown = loadInterstitial(new UnityAdsInterstitialCustomEvent(), extras("zoneId", ""));

		assertEquals(asList("loaded"), second.events);
		assertEquals(asList("failed NETWORK_NO_FILL"), unknown.events);
	}

	@Test
	public void interstitialConfigurationErrors()
	{
		Recorder notAnActivity = new Recorder();
		// The Application context is not an Activity, so this load is expected to fail with a
		// configuration error.
		new UnityAdsInterstitialCustomEvent().loadInterstitial(activity.getApplication(), notAnActivity, new HashMap<String, Object>(), extras());
		Map<String, String> noGame = extras("zoneId", "video");
		noGame.remove("gameId");
		Recorder missingGame = loadInterstitial(new UnityAdsInterstitialCustomEvent(), noGame);
		// The looper is never idled here, so "held" stays pending. The second load for the same
		// zone is expected to fail, while the first hears nothing.
		Recorder first = loadInterstitial(new UnityAdsInterstitialCustomEvent(), extras("zoneId", "held"));
		Recorder second = loadInterstitial(new UnityAdsInterstitialCustomEvent(), extras("zoneId", "held"));

		assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR"), notAnActivity.events);
		assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR"), missingGame.events);
		assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR"), second.events);
		assertTrue(first.events.isEmpty());
	}

	@Test
	public void pendingInterstitialsFailWhenTheFetchFails()
	{
		// An empty game id makes the fetch fail, and the pending load is expected to fail with
		// NETWORK_NO_FILL after idling.
		gameId = "";
		Recorder listener = loadInterstitial(new UnityAdsInterstitialCustomEvent(), extras("zoneId", "video"));
		ShadowLooper.idleMainLooper();
		assertEquals(asList("failed NETWORK_NO_FILL"), listener.events);
	}

	/**
	 * Calls initialization before loading, in the order the rewarded-video flow uses.
	 */
	private UnityAdsRewardedVideoCustomEvent loadRewarded(Map<String, String> extras) throws Exception
	{
		UnityAdsRewardedVideoCustomEvent event = new UnityAdsRewardedVideoCustomEvent();
		event.checkAndInitializeSdk(activity, new HashMap<String, Object>(), extras);
		event.loadWithSdkInitialized(activity, new HashMap<String, Object>(), extras);
		return event;
	}

	@Test
	public void rewardedVideoLoadsShowsAndPaysItsReward() throws Exception
	{
		Recorder mopub = Recorder.rewarded();
		UnityAdsRewardedVideoCustomEvent event = loadRewarded(extras("zoneId", "rv", "Reward", "25"));
		ShadowLooper.idleMainLooper();
		assertTrue(event.hasVideoAvailable());
		assertEquals("rv", event.getAdNetworkId());

		event.showVideo();
		UnityAdsShared.getDelegate().onHide();

		// The 25 in the reward event comes from the "Reward" extra.
		assertEquals(asList("loaded rv", "started rv", "reward rv 25", "closed rv"), mopub.events);
	}

	@Test
	public void rewardRules() throws Exception
	{
		Recorder mopub = Recorder.rewarded();
		UnityAdsRewardedVideoCustomEvent paid = loadRewarded(extras("zoneId", "rv", "Reward", "25"));
		ShadowLooper.idleMainLooper();
		// A non-numeric "10x" and a missing "Reward" key are both expected to leave the amount at
		// 0.
		assertEquals(0, loadRewarded(extras("zoneId", "bad", "Reward", "10x")).iRewardAmount);
		assertEquals(0, loadRewarded(extras("zoneId", "none")).iRewardAmount);
		// Clears the earlier load events so only the completions below are checked.
		mopub.events.clear();
		UnityAdsShared.UnityAdsSingletonDelegate delegate = UnityAdsShared.getDelegate();

		// Neither completion below is expected to pay a reward. The first passes true as its flag,
		// and the second is for a zone also held by an interstitial listener.
		UnityAds.setZone("rv");
		delegate.onVideoCompleted("rv", true);
		delegate.registerInterstitialListener("both", new Recorder());
		delegate.registerRewardedVideoLocation("both", paid);
		UnityAds.setZone("both");
		delegate.onVideoCompleted("both", false);
		assertTrue(mopub.events.isEmpty());

		paid.onInvalidate();
		assertFalse(delegate.hasRewardedVideoLocation("rv"));
	}
}
