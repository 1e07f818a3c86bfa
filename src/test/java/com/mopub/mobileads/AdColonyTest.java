/*
 * Robolectric tests of the AdColony rewarded video adapter and its shared singleton. They cover
 * loading for a configured zone, showing, refusing zones outside the configuration, and starting
 * the SDK once per app id. They also cover the delegate routing SDK callbacks to MoPub's rewarded
 * listener or to a registered interstitial listener. Results are read from a Recorder installed as
 * MoPub's rewarded video listener in setUp, so each list holds the events in the order they were
 * reported.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCReward;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdColonyTest
{
	/**
	 * Static so it keeps counting across tests: each load gets an app id not used before, because
	 * initializeSdk starts the SDK only for a new id.
	 */
	private static int sApps;
	private Activity activity;
	private Recorder mopub;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		mopub = Recorder.rewarded();
	}

	private Map<String, String> extras(String appId, String zones, String zoneId)
	{
		Map<String, String> extras = new HashMap<String, String>();
		extras.put("appId", appId);
		extras.put("clientOptions", "version:1.0,store:google");
		// Zones are passed as a JSON array inside a string, for example ["z1","z2"].
		extras.put("allZoneIds", zones);
		extras.put("zoneId", zoneId);
		return extras;
	}

	private AdColonyRewardedVideoCustomEvent load(Map<String, String> extras) throws Exception
	{
		AdColonyRewardedVideoCustomEvent event = new AdColonyRewardedVideoCustomEvent();
		// Start, then load, both with empty local extras, so only the server extras carry
		// settings.
		event.checkAndInitializeSdk(activity, new HashMap<String, Object>(), extras);
		event.loadWithSdkInitialized(activity, new HashMap<String, Object>(), extras);
		return event;
	}

	@Test
	public void rewardedVideoLoadsForAConfiguredZoneAndShows() throws Exception
	{
		AdColonyRewardedVideoCustomEvent event = load(extras("app-" + (++sApps), "[\"z1\",\"z2\"]", "z1"));
		assertTrue(event.hasVideoAvailable());

		event.showVideo();

		// Showing reports a start and then a reward, whose amount is 0 here.
		assertEquals(asList("loaded z1", "started z1", "reward z1 0"), mopub.events);
	}

	@Test
	public void initializationIsOncePerAppId()
	{
		String appId = "app-" + (++sApps);
		assertTrue(AdColonyShared.initializeSdk(activity, extras(appId, "[\"z1\"]", "z1")));
		AdColonyShared.AdColonySingletonDelegate delegate = AdColonyShared.getDelegate();
		// The same app id returns false and keeps the delegate; a new id starts again with a new
		// delegate.
		assertFalse(AdColonyShared.initializeSdk(activity, extras(appId, "[\"z1\"]", "z1")));
		assertSame(delegate, AdColonyShared.getDelegate());
		assertTrue(AdColonyShared.initializeSdk(activity, extras("app-" + (++sApps), "[\"z1\"]", "z1")));
		assertNotSame(delegate, AdColonyShared.getDelegate());

		Map<String, String> missing = extras("app-x", "[]", "z1");
		// Without clientOptions, initialization throws IllegalStateException.
		missing.remove("clientOptions");
		try
		{
			AdColonyShared.initializeSdk(activity, missing);
			fail();
		} catch (IllegalStateException expected)
		{
		}
	}

	@Test
	public void zonesOutsideTheConfigurationFailAndNoZonesMeansTheDefaultOne() throws Exception
	{
		// z9 is not among the configured zones: loading fails, showing gives a playback error, and
		// no video is available.
		AdColonyRewardedVideoCustomEvent other = load(extras("app-" + (++sApps), "[\"z1\"]", "z9"));
		other.showVideo();
		assertFalse(other.hasVideoAvailable());
		// An empty zone list with an empty zone id still loads, reporting an empty id.
		load(extras("app-" + (++sApps), "[]", ""));

		assertEquals(asList("failed z9", "playback error z9", "loaded "), mopub.events);
	}

	@Test
	public void delegateRoutesTheSdkCallbacks() throws Exception
	{
		AdColonyRewardedVideoCustomEvent event = load(extras("app-" + (++sApps), "[\"z1\",\"z2\"]", "z1"));
		AdColonyShared.AdColonySingletonDelegate delegate = AdColonyShared.getDelegate();
		AdColonyV4VCAd ad = new AdColonyV4VCAd("z1");
		// Registers the ad under its zone so the delegate's callbacks about it name z1; the events
		// from loading are then cleared.
		delegate.registerAdId("z1", ad);
		mopub.events.clear();

		delegate.onAdColonyAdStarted(ad);
		delegate.onAdColonyV4VCReward(new AdColonyV4VCReward(true, 5));
		// A reward marked false is reported as a playback error, not as a reward.
		delegate.onAdColonyV4VCReward(new AdColonyV4VCReward(false, 5));
		delegate.onAdColonyAdAttemptFinished(ad);
		delegate.onAdColonyAdStarted(ad);
		// The first call reports the started ad closed; the second finds none open and adds
		// nothing.
		delegate.hackResumeBug();
		delegate.hackResumeBug();
		assertEquals(asList("started z1", "reward z1 5", "playback error z1", "closed z1", "started z1", "closed z1"), mopub.events);

		Recorder interstitial = new Recorder();
		// With an interstitial listener on z1, the same start and finish come out as shown and
		// dismissed.
		delegate.registerInterstitialListener("z1", interstitial);
		delegate.onAdColonyAdStarted(ad);
		delegate.onAdColonyAdAttemptFinished(ad);
		assertEquals(asList("shown", "dismissed"), interstitial.events);

		// Invalidating the event removes z1 from the delegate's rewarded locations.
		event.onInvalidate();
		assertFalse(delegate.hasRewardedVideoLocation("z1"));
	}
}
