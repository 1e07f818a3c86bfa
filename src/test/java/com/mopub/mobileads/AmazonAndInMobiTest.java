/*
 * Robolectric tests of the Amazon interstitial adapter and of InMobi's shared start-up. Each test
 * shares one adapter object and one Recorder, which hears the adapter as its interstitial
 * listener. Tests drive the adapter by calling load and show themselves and by invoking the Amazon
 * ad callbacks on the adapter directly, then compare the recorded event list.
 */
package com.mopub.mobileads;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.InterstitialAd;
import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmazonAndInMobiTest
{
	private Activity activity;
	private final Recorder listener = new Recorder();
	private final AmazonCustomEventInterstitial event = new AmazonCustomEventInterstitial();

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
	}

	/**
	 * Takes an Object so that a non-activity context can be passed in, to check that it is
	 * refused.
	 */
	private void load(Object context, Map<String, String> extras)
	{
		event.loadInterstitial((android.content.Context) context, listener, new HashMap<String, Object>(), extras);
	}

	@Test
	public void amazonInterstitialLoadsShowsOnceAndIsDismissed()
	{
		// A show before any load must report nothing.
		event.showInterstitial();
		load(activity, Collections.singletonMap("id", "app-key"));
		ShadowLooper.idleMainLooper();
		event.onAdLoaded(new InterstitialAd(activity), new AdProperties());

		event.showInterstitial();
		// Showing twice is reported once, and both the dismiss and the collapse callbacks report a
		// dismissal.
		event.showInterstitial();
		event.onAdDismissed(null);
		event.onAdCollapsed(null);

		assertEquals(asList("loaded", "shown", "dismissed", "dismissed"), listener.events);
	}

	@Test
	public void amazonInterstitialShowsFromItsLoadedCallback()
	{
		Recorder showsAtOnce = new Recorder()
		{
			@Override
			public void onInterstitialLoaded()
			{
				super.onInterstitialLoaded();
				// Showing from inside the loaded callback must work and add exactly one shown.
				event.showInterstitial();
			}
		};
		event.loadInterstitial(activity, showsAtOnce, new HashMap<String, Object>(), Collections.singletonMap("id", "app-key"));
		ShadowLooper.idleMainLooper();

		assertEquals(asList("loaded", "shown"), showsAtOnce.events);
	}

	@Test
	public void amazonLoadErrors()
	{
		// These four loads end in exactly three configuration errors, and nothing more is reported
		// once the looper runs after the event is invalidated.
		load(activity.getApplication(), Collections.singletonMap("id", "app-key"));
		new AmazonCustomEventInterstitial().loadInterstitial(activity, listener, new HashMap<String, Object>(), new HashMap<String, String>());
		load(activity, Collections.singletonMap("id", "app-key"));
		load(activity, Collections.singletonMap("id", "app-key"));
		event.onInvalidate();
		ShadowLooper.idleMainLooper();

		assertEquals(asList("failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR", "failed ADAPTER_CONFIGURATION_ERROR"), listener.events);
	}

	@Test
	public void inMobiStartsOncePerPropertyId()
	{
		// The shared id is static; clearing it makes the first start below behave as in a new
		// process.
		InMobiShared.mAppId = null;
		try
		{
			InMobiShared.initializeSdk(activity, new HashMap<String, String>());
			fail();
		} catch (IllegalStateException expected)
		{
		}
		// Starting again with the same PropertyID returns false; a different one starts again and
		// returns true.
		assertTrue(InMobiShared.initializeSdk(activity, Collections.singletonMap("PropertyID", "p1")));
		assertFalse(InMobiShared.initializeSdk(activity, Collections.singletonMap("PropertyID", "p1")));
		assertTrue(InMobiShared.initializeSdk(activity, Collections.singletonMap("PropertyID", "p2")));
	}
}
