/*
 * Robolectric tests of the MoPub plug-in's Unity-facing calls: banners created, placed, hidden and
 * destroyed inside the activity's content view, interstitials and rewarded videos loaded and
 * shown, results relayed from MoPub's rewarded manager, and back presses handed to MoPub's
 * lifecycle manager. Every outcome is read from the messages recorded by the UnityMessages rule,
 * as lines of the form UnitySendMessage MoPubManager.method(payload). These are counted, checked
 * for presence, or parsed as JSON by lastJson. setUp gives the activity to the shared instance,
 * and tests run the main looper wherever a load completes later.
 */
package com.fenvono.unityandroidmopubplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenvono.testing.UnityMessages;
import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.MoPubLifecycleManager;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MopubPluginTest
{
	@Rule
	public UnityMessages unity = new UnityMessages();

	private Activity activity;
	private MopubPlugin plugin;
	private ViewGroup content;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		// Banners are looked for under this frame, the standard android.R.id.content view of the
		// activity.
		content = activity.findViewById(android.R.id.content);
		plugin = new MopubPlugin();
		MopubPlugin.instance().setContext(activity);
	}

	/**
	 * Depth-first search for the first MoPubView under the given view, or null when none is
	 * attached; the tests read null as the banner being off screen.
	 */
	private MoPubView banner(View view)
	{
		if (view instanceof MoPubView)
		{
			return (MoPubView) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				MoPubView found = banner(((ViewGroup) view).getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private JSONObject lastJson(String method) throws Exception
	{
		// A recorded message is this prefix, then the payload, then a closing parenthesis, which
		// the substring strips off.
		String prefix = "UnitySendMessage MoPubManager." + method + "(";
		String found = null;
		for (String line : unity.lines())
		{
			// No break: the last matching line wins, so a test reads the newest result.
			if (line.startsWith(prefix))
			{
				found = line.substring(prefix.length(), line.length() - 1);
			}
		}
		return new JSONObject(found);
	}

	@Test
	public void bannerIsPlacedAndReportedAsScreenFractions() throws Exception
	{
		int views = content.getChildCount();
		plugin._moPubCreateBanner(MopubPlugin.MoPubBannerType_Size300x250, MopubPlugin.MoPubAdPosition_TopLeft, "banner-1");
		// Creating again with the same id must not add a second banner, so the child count rises
		// by only one; the second call's size and position are the ones reported.
		plugin._moPubCreateBanner(MopubPlugin.MoPubBannerType_Size320x50, MopubPlugin.MoPubAdPosition_BottomCenter, "banner-1");
		assertEquals(views + 1, content.getChildCount());
		ShadowLooper.idleMainLooper();

		// The game activity fills the 320x470 screen, so a 50 px banner at its bottom starts at 420.
		JSONObject json = lastJson("adViewDidLoadAd");
		assertEquals("banner-1", json.getString("adUnitId"));
		// x and width are fractions of the 320 px width: 0/320 and 320/320.
		assertEquals(0, json.getDouble("x"), 1e-6);
		assertEquals(420 / 470.0, json.getDouble("y"), 1e-6);
		assertEquals(1, json.getDouble("width"), 1e-6);
		assertEquals(50 / 470.0, json.getDouble("height"), 1e-6);

		// An empty ad unit id must end in a failure message with an empty payload.
		plugin._moPubCreateBanner(MopubPlugin.MoPubBannerType_Size320x50, MopubPlugin.MoPubAdPosition_TopLeft, "");
		ShadowLooper.idleMainLooper();
		assertTrue(unity.heard("MoPubManager.adViewDidFailToLoadAd()"));
	}

	@Test
	public void bannerHidesShowsAndIsDestroyed()
	{
		plugin._moPubCreateBanner(MopubPlugin.MoPubBannerType_Size728x90, MopubPlugin.MoPubAdPosition_Centered, "banner-1");
		ShadowLooper.idleMainLooper();
		// The banner sits inside a wrapper view; that parent is kept to check that it is reused
		// when the banner is shown again.
		MoPubView view = banner(content);
		ViewGroup box = (ViewGroup) view.getParent();

		// Hiding detaches the banner, so the search finds nothing; showing must reattach the same
		// view to the same wrapper.
		plugin._moPubShowBanner(false);
		assertNull(banner(content));
		plugin._moPubShowBanner(true);
		assertSame(view, banner(content));
		assertSame(box, view.getParent());

		plugin._moPubDestroyBanner();
		assertNull(banner(content));
		// After destroy, the banner view must also have no children left.
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void bannerViewportsAreScreenFractions()
	{
		// A 728-wide banner on a 320 px screen reports 1 rather than 728/320, while narrower ones
		// report width/320, for example 300/320 = 0.9375.
		assertEquals(1f, plugin._moPubGetBannerViewportWidth(MopubPlugin.MoPubBannerType_Size728x90), 0f);
		assertEquals(300 / 320f, plugin._moPubGetBannerViewportWidth(MopubPlugin.MoPubBannerType_Size300x250), 1e-6f);
		assertEquals(160 / 320f, plugin._moPubGetBannerViewportWidth(MopubPlugin.MoPubBannerType_Size160x600), 1e-6f);
		assertEquals(50 / 470f, plugin._moPubGetBannerViewportHeight(MopubPlugin.MoPubBannerType_Size320x50), 1e-6f);
		assertEquals(90 / 470f, plugin._moPubGetBannerViewportHeight(MopubPlugin.MoPubBannerType_Size728x90), 1e-6f);
		// 9 matches none of the banner types, and both viewports are 0 for it.
		assertEquals(0f, plugin._moPubGetBannerViewportWidth(9), 0f);
		assertEquals(0f, plugin._moPubGetBannerViewportHeight(9), 0f);
	}

	@Test
	public void interstitialLoadsShowsAndIsDismissed()
	{
		plugin._moPubRequestInterstitialAd("inter-1", "{}");
		ShadowLooper.idleMainLooper();
		assertTrue(unity.heard("MoPubManager.interstitialDidLoadAd(inter-1)"));

		plugin._moPubShowInterstitialAd("inter-1");
		// Showing marks the interstitial as on screen; the dismiss callback must clear that mark
		// and tell Unity once.
		assertTrue(plugin.isInterstitialShowing());
		plugin.onInterstitialDismissed(plugin.GetMoPubInterstitialById("inter-1"));
		assertTrue(unity.heard("MoPubManager.interstitialDidDismiss(inter-1)"));
		assertTrue(!plugin.isInterstitialShowing());
	}

	@Test
	public void interstitialFailuresClearOnlyTheirOwnMark()
	{
		// inter-2 was never requested, so showing it fails, and the later onResume must not report
		// it dismissed.
		plugin._moPubShowInterstitialAd("inter-2");
		assertTrue(unity.heard("MoPubManager.interstitialDidFailToLoadAd(inter-2)"));
		plugin._moPubOnResume();
		assertTrue(!unity.heard("MoPubManager.interstitialDidDismiss(inter-2)"));

		plugin._moPubRequestInterstitialAd("inter-1", "{}");
		ShadowLooper.idleMainLooper();
		plugin._moPubShowInterstitialAd("inter-1");
		// An empty id fails to load while inter-1 is still showing; that failure must not clear
		// inter-1's mark.
		plugin._moPubRequestInterstitialAd("", "{}");
		ShadowLooper.idleMainLooper();
		assertTrue(unity.heard("MoPubManager.interstitialDidFailToLoadAd()"));

		// onResume reports the showing interstitial dismissed only once, because the second call
		// finds nothing marked.
		plugin._moPubOnResume();
		plugin._moPubOnResume();
		assertEquals(1, unity.count("MoPubManager.interstitialDidDismiss(inter-1)"));
	}

	@Test
	public void rewardedVideoLoadsAndShows()
	{
		plugin._moPubInitializeRewardedVideo();
		plugin._moPubRequestRewardedVideo("rv-1", "{}");
		ShadowLooper.idleMainLooper();
		assertTrue(unity.heard("MoPubManager.onRewardedVideoLoaded(rv-1)"));

		plugin._moPubShowRewardedVideo("rv-1");
		assertTrue(unity.heard("MoPubManager.onRewardedVideoShown(rv-1)"));

		// As with interstitials, returning to the app closes the shown rewarded video once,
		// however many onResume calls follow.
		plugin._moPubOnResume();
		plugin._moPubOnResume();
		assertEquals(1, unity.count("MoPubManager.onRewardedVideoClosed(rv-1)"));
	}

	@Test
	public void adapterResultsReachUnityThroughTheRewardedManager() throws Exception
	{
		plugin._moPubInitializeRewardedVideo();

		// Calls MoPub's rewarded manager as an adapter would; after _moPubInitializeRewardedVideo,
		// the plug-in must pass the result on to Unity.
		MoPubRewardedVideoManager.onRewardedVideoCompleted(MopubPluginTest.class, "zone-1", MoPubReward.success("coins", 25));
		JSONObject reward = lastJson("onRewardedVideoReceivedReward");
		assertEquals("zone-1", reward.getString("adUnitId"));
		assertEquals("coins", reward.getString("currencyType"));
		// The amount arrives in the JSON as the string "25", not as a number.
		assertEquals("25", reward.getString("amount"));

		MoPubRewardedVideoManager.onRewardedVideoCompleted(MopubPluginTest.class, "zone-2", MoPubReward.failure());
		// A failed reward must send nothing that names its zone.
		assertTrue(!unity.lines().toString().contains("zone-2"));

		plugin._moPubShowRewardedVideo("zone-3");
		// A load failure for the video being shown must both tell Unity and clear the showing
		// mark.
		MoPubRewardedVideoManager.onRewardedVideoLoadFailure(MopubPluginTest.class, "zone-3", MoPubErrorCode.NETWORK_NO_FILL);
		assertTrue(unity.heard("MoPubManager.onRewardedVideoFailed(zone-3)"));
		assertTrue(!plugin.isRewardedVideoShowing());

		MoPubRewardedVideoManager.onRewardedVideoPlaybackError(MopubPluginTest.class, "zone-4", MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
		assertTrue(unity.heard("MoPubManager.onRewardedVideoFailedToPlay(zone-4)"));
	}

	@Test
	public void backPressIsHandedToMoPub()
	{
		// A one-element array, so the anonymous listener can store the activity it receives.
		final Activity[] pressed = new Activity[1];
		MoPubLifecycleManager.getInstance(activity).addLifecycleListener(new BaseLifecycleListener()
		{
			@Override
			public void onBackPressed(Activity a)
			{
				pressed[0] = a;
			}
		});

		// The listener must receive the plug-in's own activity.
		plugin._moPubOnBackPressed();

		assertSame(activity, pressed[0]);
	}
}
