/*
 * Adapts an AdColony V4VC ad to MoPub's rewarded-video lifecycle, with AdColonyShared owning SDK
 * setup and the one delegate that every instance uses as its SDK listener. Loading picks a zone,
 * registers this event and its ad with the delegate under that zone, and reports cached or failed
 * at once from the ad's readiness. onInvalidate undoes both registrations, and showVideo plays
 * only a ready ad, otherwise reporting a display failure through the delegate.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jirbo.adcolony.AdColonyV4VCAd;
import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

/**
 * Rewarded video adapter for one AdColony zone. SDK initialization and callback routing live in
 * AdColonyShared, whose delegate finds this event by its zone ID and its ad by registerAdId.
 */
public class AdColonyRewardedVideoCustomEvent extends CustomEventRewardedVideo {

    @NonNull
    private String sZoneId = AdColonyShared.DEFAULT_ZONE_ID;

    @Nullable
    private AdColonyV4VCAd mAd;

    @NonNull
    private static final LifecycleListener sLifecycleListener = new BaseLifecycleListener();

    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return AdColonyShared.getDelegate();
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
        return AdColonyShared.initializeSdk(launcherActivity, serverExtras);
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {
        String zoneId = serverExtras.get(AdColonyShared.ZONE_ID_KEY);
        // A null or empty zone extra keeps the previous zone, which is the default on a first load
        // or the zone of an earlier load.
        if (!TextUtils.isEmpty(zoneId)) {
            sZoneId = zoneId;
        }
        AdColonyShared.AdColonySingletonDelegate delegate = AdColonyShared.getDelegate();
        // The event is registered under its zone before the ad exists, so callbacks the delegate
        // gets for this zone can find it.
        delegate.registerRewardedVideoLocation(sZoneId, this);
        mAd = new AdColonyV4VCAd(sZoneId).withListener(delegate);
        delegate.registerAdId(sZoneId, mAd);
        // Readiness is checked once, right after creation: an ad not ready at this moment is
        // reported as a load failure, with no waiting.
        if (mAd.isReady()) {
            delegate.didCacheRewardedVideo(sZoneId);
        } else {
            delegate.didFailToLoadRewardedVideo(sZoneId);
        }
    }

    @Override
    protected void onInvalidate() {
        // Without a delegate nothing is unregistered and mAd is kept.
        if (AdColonyShared.getDelegate() != null) {
            AdColonyShared.getDelegate().unregisterRewardedVideoLocation(sZoneId);
            if (mAd != null) {
                AdColonyShared.getDelegate().unregisterAdId(mAd);
                mAd = null;
            }
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        return mAd != null && mAd.isReady();
    }

    @Override
    protected void showVideo() {
        MoPubLog.d("AdColony showVideo");
        // Readiness is checked again at show time, since the ad may have stopped being ready since
        // loading.
        if (hasVideoAvailable()) {
            mAd.show();
        } else {
            AdColonyShared.getDelegate().didFailToDisplayRewardedVideo(sZoneId);
        }
    }
}
