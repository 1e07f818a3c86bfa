// Stand-in for the MoPub SDK's rewarded video adapter base (the MoPub SDK is not rebuilt).
package com.mopub.mobileads;

import android.app.Activity;

import com.mopub.common.LifecycleListener;

import java.util.Map;

/**
 * Declares only the abstract hooks a rewarded video adapter must implement; nothing here runs.
 */
public abstract class CustomEventRewardedVideo
{
	public interface CustomEventRewardedVideoListener
	{
	}

	protected abstract CustomEventRewardedVideoListener getVideoListenerForSdk();

	protected abstract LifecycleListener getLifecycleListener();

	protected abstract String getAdNetworkId();

	protected abstract void onInvalidate();

	protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

	protected abstract void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception;

	protected abstract boolean hasVideoAvailable();

	protected abstract void showVideo();
}
