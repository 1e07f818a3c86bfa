// Stand-in for the Unity Ads SDK (ad services are not rebuilt): init fetches the campaigns on the
// main looper (an empty game id fails); a show of the current zone reports the video shown, started
// and played to the end, not skipped. Closing the ad (onHide) needs a person's tap and is not faked.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.android.webapp.UnityAdsWebData;
import com.unity3d.ads.android.zone.UnityAdsZoneManager;

import java.util.Collections;
import java.util.Map;

public class UnityAds
{
	private static IUnityAdsListener sListener;
	private static String sZoneId;

	public static void init(Activity activity, final String gameId, IUnityAdsListener listener)
	{
		sListener = listener;
		UnityAdsWebData.setZoneManager(null);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (TextUtils.isEmpty(gameId))
				{
					sListener.onFetchFailed();
				} else
				{
					UnityAdsWebData.setZoneManager(new UnityAdsZoneManager());
					sListener.onFetchCompleted();
				}
			}
		});
	}

	/**
	 * This stub drops the activity, unlike Unity Ads, which makes it the activity its ads are
	 * shown over.
	 */
	public static void changeActivity(Activity activity)
	{
	}

	public static void setZone(String zoneId)
	{
		sZoneId = zoneId;
	}

	public static String getZone()
	{
		return sZoneId;
	}

	public static boolean canShow()
	{
		UnityAdsZoneManager zoneManager = UnityAdsWebData.getZoneManager();
		return zoneManager != null && (sZoneId == null || zoneManager.getZone(sZoneId) != null);
	}

	public static boolean show()
	{
		return show(Collections.<String, Object>emptyMap());
	}

	public static boolean show(Map<String, Object> properties)
	{
		if (!canShow() || sZoneId == null)
		{
			return false;
		}
		sListener.onShow();
		sListener.onVideoStarted();
		sListener.onVideoCompleted(sZoneId, false);
		return true;
	}
}
