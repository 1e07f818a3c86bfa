/*
 * Connects the Unity Ads SDK to MoPub's rewarded-video custom event flow. Initialization is passed
 * to UnityAdsShared.initializeSdk. A load reads the zone and reward amount from server extras,
 * registers this instance with the shared delegate under that zone, and picks mediation settings.
 * It then reports the cache result at once if the SDK fetch has already ended; otherwise the
 * delegate's fetch callbacks report it later. showVideo selects the zone before showing, and
 * onInvalidate removes what the load registered.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.mopub.common.BaseLifecycleListener;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MediationSettings;
import com.mopub.common.logging.MoPubLog;
import com.unity3d.ads.android.UnityAds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UnityAdsRewardedVideoCustomEvent extends CustomEventRewardedVideo{

    /**
     * Zone used for loading, showing and delegate registration. It stays empty until server extras
     * supply a non-empty zone id, and an empty or absent one later keeps the previous value.
     */
    @NonNull
    private String sZoneId = "";
    /**
     * Read by the shared delegate's onVideoCompleted when this zone's video finishes unskipped. It
     * is parsed from REWARD_KEY: "10" gives 10, while "ten" or a missing key gives 0.
     */
    public int iRewardAmount = 0;

    @NonNull
    private static final LifecycleListener sLifecycleListener = new UnityLifecycleListener();

    @NonNull
    private final Handler mHandler;

    @Nullable
    private UnityMediationSettings mMediationSettings;

    public UnityAdsRewardedVideoCustomEvent() {
        mHandler = new Handler();
    }

    // CustomEventRewardedVideo implementation

    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        // Every instance returns the one delegate that UnityAdsShared creates, so callbacks for
        // all zones pass through a single object keyed by zone id.
        return UnityAdsShared.getDelegate();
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

        // Returns false when the Unity library is absent or the same game id was already used. It
        // throws IllegalStateException when the game id key is missing.
        return UnityAdsShared.initializeSdk(launcherActivity,serverExtras);
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull final Activity activity,
                                          @NonNull final Map<String, Object> localExtras,
                                          @NonNull final Map<String, String> serverExtras) throws Exception {
        MoPubLog.d("UnityAds loadWithSdkInitialized");
        // If the key is present but its value is empty, only the local variable changes, so
        // sZoneId keeps the zone from an earlier load.
        if(serverExtras.containsKey(UnityAdsShared.ZONE_ID_KEY)) {
            String zoneId = serverExtras.get(UnityAdsShared.ZONE_ID_KEY);
            if (TextUtils.isEmpty(zoneId)) {
                zoneId = sZoneId;
            } else {
                sZoneId = zoneId;
            }
        }
        if(serverExtras.containsKey(UnityAdsShared.REWARD_KEY)) {
            String sReward = serverExtras.get(UnityAdsShared.REWARD_KEY);
            try {
                iRewardAmount = Integer.parseInt(sReward);
            } catch (Exception e) {
                iRewardAmount = 0;
            }
        } else {
            iRewardAmount = 0;
        }
        // The library check comes before any delegate call, because the delegate exists only after
        // a successful initializeSdk.
        if (!UnityAdsShared.IsAdsLibraryAvailable()) {
            final MoPubErrorCode errorCode = MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
            MoPubLog.d("UnityAds !IsAdsLibraryAvailable rewarded video cache failed for location " + sZoneId);
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(UnityAdsRewardedVideoCustomEvent.class, sZoneId, errorCode);
        } else {
            // The first map serves show-time callbacks and the second is drained by the fetch
            // callbacks. With an empty zone nothing is registered, and the delegate's did* methods
            // then ignore this zone.
            if (!TextUtils.isEmpty(sZoneId)) {
                UnityAdsShared.getDelegate().registerRewardedVideoLocation(sZoneId, this);
                UnityAdsShared.getDelegate().registerRewardedVideoLocationLoading(sZoneId, this);
            }

            // Get the mediation settings for this custom event.
            try {
                // A missing key gives null, which leaves only the global settings; a value that is
                // not a String lands in the catch.
                final String adUnitId = (String) localExtras.get("com_mopub_ad_unit_id");
                setUpMediationSettingsForRequest(adUnitId);
            } catch (ClassCastException e) {
                MoPubLog.e("Failed to set up Unity mediation settings due to " +
                        "invalid ad unit id", e);
            }

            // If the fetch has not ended yet, nothing is reported here; onFetchCompleted or
            // onFetchFailed later settle every entry in the loading map.
            if(UnityAdsShared.isVideoCachingCompleted()) {
                if((UnityAdsShared.hasVideoCachedForZoneId(sZoneId) && hasVideoAvailable())) {
                    UnityAdsShared.getDelegate().didCacheRewardedVideo(sZoneId);
                } else {
                    UnityAdsShared.getDelegate().didFailToLoadRewardedVideo(sZoneId);
                }
            }
        }
    }

    /**
     * Global settings are applied first, then replaced by instance settings for the ad unit when
     * those exist.
     */
    private void setUpMediationSettingsForRequest(@Nullable String adUnitId) {
        // Check for global settings.
        mMediationSettings = MoPubRewardedVideoManager.getGlobalMediationSettings(UnityMediationSettings.class);
        if (adUnitId != null) {
            final UnityMediationSettings unityInstanceMediationSettings = MoPubRewardedVideoManager.getInstanceMediationSettings(UnityMediationSettings.class, adUnitId);
            // Instance mediation settings override global settings.
            if (unityInstanceMediationSettings != null) {
                mMediationSettings = unityInstanceMediationSettings;
            }
        }
    }

    @Override
    protected void onInvalidate() {
        // Uses the same condition as the registration in loadWithSdkInitialized, so only
        // registrations that were made are removed.
        if (UnityAdsShared.IsAdsLibraryAvailable() && !TextUtils.isEmpty(sZoneId)) {
            UnityAdsShared.getDelegate().unregisterRewardedVideoLocation(sZoneId);
            UnityAdsShared.getDelegate().unregisterRewardedVideoLocationLoading(sZoneId);
        }
    }

    @Override
    protected boolean hasVideoAvailable() {
        return UnityAds.canShow();
    }

    @Override
    protected void showVideo() {
        MoPubLog.d("UnityAds showVideo");
        // The zone is set before showing so that the delegate's onVideoStarted, onHide and
        // onVideoCompleted, which read UnityAds.getZone(), route back to this zone.
        UnityAds.setZone(sZoneId);
        if (hasVideoAvailable()) {
            // A false return from show is reported the same way as having no video available: as a
            // playback failure.
            if (!UnityAds.show(getUnityProperties())) {
                UnityAdsShared.getDelegate().didFailToDisplayRewardedVideo(sZoneId);
            }
        } else {
            UnityAdsShared.getDelegate().didFailToDisplayRewardedVideo(sZoneId);
        }
    }

    @NonNull
    private Map<String, Object> getUnityProperties() {
        // With no mediation settings an empty map is passed, so show gets no extra properties.
        if (mMediationSettings == null) {
            return Collections.emptyMap();
        }

        return mMediationSettings.getPropertiesMap();
    }

    /**
     * Carries a single "sid" property holding the gamer id; the map reaches UnityAds.show through
     * getUnityProperties.
     */
    public static final class UnityMediationSettings implements MediationSettings {
        @NonNull
        private final HashMap<String, Object> mProperties;

        public UnityMediationSettings(@NonNull String gamerId) {
            mProperties = new HashMap<String, Object>();
            mProperties.put("sid", gamerId);
        }

        @NonNull
        public Map<String, Object> getPropertiesMap() {
            return mProperties;
        }
    }

    /**
     * Calls changeActivity on both create and resume so the SDK keeps a reference to the activity
     * currently in the foreground.
     */
    public static final class UnityLifecycleListener extends BaseLifecycleListener {
        @Override
        public void onCreate(@NonNull final Activity activity) {
            super.onCreate(activity);
            UnityAds.changeActivity(activity);
        }

        @Override
        public void onResume(@NonNull final Activity activity) {
            super.onResume(activity);
            UnityAds.changeActivity(activity);
        }
    }
}
