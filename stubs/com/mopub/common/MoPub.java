// Stand-in for the MoPub SDK's entry point (the MoPub SDK is not rebuilt): rewarded video calls go
// to MoPubRewardedVideoManager, back presses to the lifecycle listeners.
package com.mopub.common;

import android.app.Activity;

import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;

public class MoPub
{
	public static void initializeRewardedVideo(Activity activity, MediationSettings... settings)
	{
		MoPubRewardedVideoManager.init(settings);
	}

	public static void setRewardedVideoListener(MoPubRewardedVideoListener listener)
	{
		MoPubRewardedVideoManager.setVideoListener(listener);
	}

	public static void loadRewardedVideo(String adUnitId, MediationSettings... settings)
	{
		MoPubRewardedVideoManager.loadVideo(adUnitId, settings);
	}

	public static void showRewardedVideo(String adUnitId)
	{
		MoPubRewardedVideoManager.showVideo(adUnitId);
	}

	public static void onBackPressed(Activity activity)
	{
		MoPubLifecycleManager.getInstance(activity).onBackPressed(activity);
	}
}
