/*
 * Adapts AppLovin rewarded video to MoPub's lifecycle, with AppLovinShared owning SDK setup,
 * caching, availability and showing. Loading takes the zone and reward amount from the server
 * extras and hands this event to AppLovinShared to cache under that zone. onInvalidate removes
 * both of the delegate's registrations for the zone, and only when a zone is set.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/**
 * Rewarded video adapter for one AppLovin zone. SDK initialization, caching and callback routing
 * live in AppLovinShared, whose delegate finds this event by its zone ID.
 */
public class AppLovinRewardedVideo extends CustomEventRewardedVideo {

    @NonNull
    private String sZoneId = "";
    /**
     * Read by the shared delegate when the reward is verified. It is 0 when the reward extra is
     * missing or not an integer.
     */
    public int iRewardAmount = 0;

    @NonNull
    private static final LifecycleListener sLifecycleListener = new BaseLifecycleListener();

    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return AppLovinShared.getDelegate();
    }

    @Override
    protected LifecycleListener getLifecycleListener() {
        return sLifecycleListener;
    }

    @Override
    protected String getAdNetworkId() {
        return sZoneId;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity,
                                            @NonNull Map<String, Object> localExtras,
                                            @NonNull Map<String, String> serverExtras) throws Exception {
        return AppLovinShared.initializeSdk(launcherActivity, serverExtras);
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {
        MoPubLog.d("AppLovin loadWithSdkInitialized");
        // The zone is taken whenever the key is present, replacing any zone from an earlier load.
        if (serverExtras.containsKey(AppLovinShared.ZONE_ID_KEY)) {
            sZoneId = serverExtras.get(AppLovinShared.ZONE_ID_KEY);
        }
        try {
            // Example: a reward extra of "25" gives 25; a missing extra makes parseInt receive
            // null and throw, so the catch sets 0, as does "abc".
            iRewardAmount = Integer.parseInt(serverExtras.get(AppLovinShared.REWARD_KEY));
        } catch (Exception e) {
            iRewardAmount = 0;
        }
        AppLovinShared.cacheRewardedVideo(sZoneId, this, activity);
    }

    @Override
    protected void onInvalidate() {
        if (AppLovinShared.getDelegate() != null && !TextUtils.isEmpty(sZoneId)) {
            AppLovinShared.getDelegate().unregisterRewardedVideoLocation(sZoneId);
            AppLovinShared.getDelegate().unregisterRewardedVideoLocationLoading(sZoneId);
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        // Availability is asked of AppLovinShared as a whole, not per zone, so it does not depend
        // on this event's zone.
        return AppLovinShared.hasCachedRewardedVideo();
    }

    @Override
    protected void showVideo() {
        AppLovinShared.showRewardedVideo(sZoneId);
    }
}
