/*
 * MoPub interstitial custom event for Unity Ads that resolves a zone id from server extras,
 * registers its listener with the shared UnityAdsShared delegate and, when Unity Ads has finished
 * caching, reports load success or failure right away. If caching is still in progress nothing is
 * reported from here. showInterstitial selects the stored zone and shows only if Unity Ads can
 * show, and onInvalidate removes the listener registrations for that zone.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubLifecycleManager;
import com.mopub.common.Preconditions;
import com.unity3d.ads.android.UnityAds;

import java.util.Map;

public class UnityAdsInterstitialCustomEvent extends CustomEventInterstitial
{
	/**
	 * Shared by every instance; added to the lifecycle manager only when checkAndInitializeSdk
	 * returns true.
	 */
	@NonNull private static final LifecycleListener sLifecycleListener = new UnityAdsRewardedVideoCustomEvent.UnityLifecycleListener();
	/**
	 * Kept across loads of the same instance, so an empty zone id in later extras falls back to
	 * the previous one.
	 */
	@NonNull private String sZoneId = "";
	@NonNull private final Handler mHandler;

	public UnityAdsInterstitialCustomEvent()
	{
		mHandler = new Handler();
	}

	public LifecycleListener getLifecycleListener()
	{
		return sLifecycleListener;
	}

    protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception
    {
        return UnityAdsShared.initializeSdk(launcherActivity, serverExtras);
    }

	@Override
	protected void loadInterstitial(@NonNull final Context context, @NonNull final CustomEventInterstitialListener interstitialListener, @NonNull final Map<String, Object> localExtras, @NonNull final Map<String, String> serverExtras)
	{
		Preconditions.checkNotNull(context);
		Preconditions.checkNotNull(interstitialListener);
		Preconditions.checkNotNull(localExtras);
		Preconditions.checkNotNull(serverExtras);
		
		// Unity Ads setup and the lifecycle manager need an Activity, so any other context fails
		// the load.
		if (!(context instanceof Activity))
		{
			interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}

		if (!UnityAdsShared.IsAdsLibraryAvailable())
		{
			interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		// Example: a load with "zoneId" = "z1" stores "z1"; a later load with an empty value keeps
		// "z1".
		if (serverExtras.containsKey("zoneId"))
        {
        	String zoneId = serverExtras.get("zoneId");
			if (TextUtils.isEmpty(zoneId))
			{
				zoneId = sZoneId;
			}
			sZoneId = zoneId;
        }
		
		final Activity activity = (Activity) context;

		try
		{
            if (checkAndInitializeSdk(activity, localExtras, serverExtras))
            {
                final MoPubLifecycleManager lifecycleManager = MoPubLifecycleManager.getInstance(activity);
                lifecycleManager.addLifecycleListener(getLifecycleListener());
            }
			
			if (UnityAdsShared.getDelegate().hasInterstitialLocation(sZoneId))
			{
				final CustomEventInterstitialListener listener = UnityAdsShared.getDelegate().getInterstitialListener(sZoneId);

				// Another listener already owns this zone
				if (listener != interstitialListener)
				{
					interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
					return;
				}
			}

			// Registered both as the zone's listener and as waiting for a load result.
			UnityAdsShared.getDelegate().registerInterstitialListener(sZoneId, interstitialListener);
			UnityAdsShared.getDelegate().registerInterstitialListenerLoading(sZoneId, interstitialListener);
		}
		catch (NullPointerException exception)
		{
			interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		catch (IllegalStateException exception)
		{
			interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		catch (Exception exception)
		{
			interstitialListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}

		// Until caching completes, no load result is sent from this method.
		if (UnityAdsShared.isVideoCachingCompleted())
		{
			if (UnityAdsShared.hasVideoCachedForZoneId(sZoneId) == true && hasVideoAvailable())
			{
				UnityAdsShared.getDelegate().didCacheInterstitial(sZoneId);
			}
			else
			{
				UnityAdsShared.getDelegate().didFailToLoadInterstitial(sZoneId);
			}
		}
	}

	protected boolean hasVideoAvailable()
	{
		return UnityAds.canShow();
	}

	@Override
    protected void showInterstitial()
    {
        Log.d("MoPub", "Showing UnityAds interstitial ad.");

		// The zone is selected before the availability check; if no video can be shown, nothing is
		// shown and no callback is sent.
		UnityAds.setZone(sZoneId);
		if (hasVideoAvailable())
		{
			UnityAds.show();
		}
    }

    @Override
    protected void onInvalidate()
    {
		// Removes both registrations so the zone is free for a new listener.
		if (UnityAdsShared.IsAdsLibraryAvailable() && !TextUtils.isEmpty(sZoneId))
		{
			UnityAdsShared.getDelegate().unregisterInterstitialListener(sZoneId);
			UnityAdsShared.getDelegate().unregisterInterstitialListenerLoading(sZoneId);
		}
    }
}
