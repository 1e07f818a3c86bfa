/*
 * Holds process-wide AdColony state for MoPub's interstitial and rewarded video custom events.
 * initializeSdk configures the SDK from server extras and installs a single delegate as the SDK's
 * reward and availability listener. The delegate maps AdColonyAd objects to zone ids, and zone ids
 * to interstitial listeners or rewarded video events, so SDK callbacks that carry only an ad, or
 * nothing, reach the right MoPub callback. Callers register a zone and its ad with the delegate
 * before showing. onAdColonyAdStarted records the active zone, which the reward callback later
 * reads. When a zone is registered for both kinds, the interstitial path takes precedence.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.util.Json;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Singleton backend for the AdColony interstitial and rewarded video custom events.
 */
public class AdColonyShared {

    /**
     * Fallback zone used when the extras list no zones and when an ad was never registered, so
     * those ads resolve to this zone.
     */
    public static final String DEFAULT_ZONE_ID = "";

    /**
     * App id of the last configuration; it stays null until the first one, so the first valid call
     * always configures.
     */
    @Nullable
    private static String mAppId;
    /**
     * Written only inside the synchronized initializeSdk; volatile so getDelegate sees the newest
     * delegate without taking the lock.
     */
    private static volatile AdColonySingletonDelegate sDelegate;

    /**
     * Server extras keys; extrasAreValid requires all four to be present.
     */
    public static final String APP_ID_KEY = "appId";
    public static final String ALL_ZONE_IDS_KEY = "allZoneIds";
    public static final String CLIENT_OPTIONS_KEY = "clientOptions";
    public static final String ZONE_ID_KEY = "zoneId";


    /**
     * Probes for the AdColony SDK class by reflection; any Exception, such as
     * ClassNotFoundException, leaves the result false.
     */
    public static boolean IsAdsLibraryAvailable() {
        boolean isAvailable = false;
        try {
            Class.forName("com.jirbo.adcolony.AdColony");
            isAvailable = true;
        } catch (Exception ignored) {
        }
        return isAvailable;
    }

    /**
     * True only for non-null, non-empty strings; hackResumeBug uses it to tell whether an ad is
     * active, since finishing resets activeAdId_ to "".
     */
    public static boolean isStringValid(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Checks only that the keys are present, not their values, so a key mapped to an empty string
     * still passes.
     */
    public static boolean extrasAreValid(Map<String, String> extras) {
        return (extras.containsKey(CLIENT_OPTIONS_KEY)
                && extras.containsKey(APP_ID_KEY)
                && extras.containsKey(ALL_ZONE_IDS_KEY)
                && extras.containsKey(ZONE_ID_KEY));
    }

    /**
     * Extracts all ZoneIds from the server extras. If no zoneIds are found, it will return an array
     * containing only the default zone of "".
     *
     * @param serverExtras the server extras holding the zone id JSON array.
     * @return a non-null array of type String. Length is >= 1.
     */
    private static String[] extractAllZoneIds(Map<String, String> serverExtras) {
        String[] allZoneIds = Json.jsonArrayToStringArray(serverExtras.get(ALL_ZONE_IDS_KEY));
        // For example, "[\"z1\",\"z2\"]" passes through as two zones, while an empty array becomes
        // the single default zone, so configure never receives an empty list.
        if (allZoneIds.length == 0) {
            allZoneIds = new String[]{DEFAULT_ZONE_ID};
        }
        return allZoneIds;
    }

    /**
     * Public method to initialize the AdColony SDK. Returns a boolean representing whether the
     * AdColony SDK was initialized.
     *
     * @param launcherActivity the Activity used to configure the AdColony SDK.
     * @param serverExtras     a Map containing the APP ID, client options, and all ZoneIds.
     * @return a boolean representing if the SDK was initialized.
     */
    public static synchronized boolean initializeSdk(@NonNull final Activity launcherActivity,
                                                     @NonNull Map<String, String> serverExtras) {
        boolean successfullyInitializedSdk = false;
        // Null arguments throw here, before the library check or any shared state changes.
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(serverExtras);
        // A missing library is only logged and returns false, but missing extras throw
        // IllegalStateException, so callers must handle both outcomes.
        if (IsAdsLibraryAvailable()) {
            if (extrasAreValid(serverExtras)) {
                String clientOptions = serverExtras.get(CLIENT_OPTIONS_KEY);
                String appId = serverExtras.get(APP_ID_KEY);
                String[] allZoneIds = extractAllZoneIds(serverExtras);

                // Configuration runs only when the app id differs from the last one seen. A repeat
                // call with the same id returns false and keeps the existing delegate, so false
                // does not always mean failure. A new app id replaces the delegate, whose listeners
                // are removed from the SDK, and zones registered on the old one are not carried over.
                if (!appId.equals(mAppId)) {
                    // Detaching the old delegate first stops it from still receiving reward and
                    // availability callbacks after it is replaced.
                    if (sDelegate != null) {
                        AdColony.removeV4VCListener(sDelegate);
                        AdColony.removeAdAvailabilityListener(sDelegate);
                    }
                    mAppId = appId;
                    sDelegate = new AdColonySingletonDelegate();
                    // The SDK is configured with the new id and zones before the new delegate is
                    // attached as a listener.
                    AdColony.configure(launcherActivity, clientOptions, mAppId, allZoneIds);
                    AdColony.addV4VCListener(sDelegate);
                    AdColony.addAdAvailabilityListener(sDelegate);
                    successfullyInitializedSdk = true;
                }
            } else {
                throw new IllegalStateException("AdColony rewarded video initialization failed due to "
                        + "missing extras data.");
            }
        } else {
            MoPubLog.e("AdColony rewarded video initialization failed due to missing adcolony library.");
        }
        return successfullyInitializedSdk;
    }


    /**
     * Returns the delegate from the most recent configuration; before any successful initializeSdk
     * the field has not been assigned, so callers initialize first.
     */
    @NonNull
    public static AdColonySingletonDelegate getDelegate() {
        return sDelegate;
    }

    /**
     * Translates AdColony callbacks into MoPub interstitial and rewarded video callbacks. It
     * routes by zone id, using its registration maps and the zone of the ad currently playing.
     */
    public static class AdColonySingletonDelegate implements AdColonyAdListener,
            AdColonyV4VCListener,
            AdColonyAdAvailabilityListener,
            CustomEventRewardedVideo.CustomEventRewardedVideoListener {

        /* Zone id of the ad that is currently being shown. */
        String activeAdId_;

        /**
         * No-op listener that getInterstitialListener returns for unregistered zones, so the
         * interstitial did* methods can call it without a null check.
         */
        private static final CustomEventInterstitial.CustomEventInterstitialListener NULL_LISTENER = new CustomEventInterstitial.CustomEventInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {

            }

            @Override
            public void onInterstitialFailed(MoPubErrorCode errorCode) {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onLeaveApplication() {

            }

            @Override
            public void onInterstitialDismissed() {

            }
        };

        /**
         * No-op rewarded event that getRewardedVideo returns for unregistered zones; every method
         * does nothing or returns null or false.
         */
        private static final AdColonyRewardedVideoCustomEvent NULL_LISTENER_REWARDED_VIDEO = new AdColonyRewardedVideoCustomEvent() {
            @Override
            protected CustomEventRewardedVideo.CustomEventRewardedVideoListener getVideoListenerForSdk() {
                return null;
            }

            @Override
            protected LifecycleListener getLifecycleListener() {
                return null;
            }

            @Override
            protected String getAdNetworkId() {
                return null;
            }

            @Override
            protected void onInvalidate() {

            }

            @Override
            protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {
                return false;
            }

            @Override
            protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception {

            }

            @Override
            protected boolean hasVideoAvailable() {
                return false;
            }

            @Override
            protected void showVideo() {

            }
        };

        /**
         * Keyed by zone id, with one entry per zone, so registering a zone again replaces its
         * entry. The synchronizedMap wrapper serializes each single get, put, remove and
         * containsKey.
         */
        private Map<String, CustomEventInterstitial.CustomEventInterstitialListener> mInterstitialListenersForLocation;
        private Map<String, AdColonyRewardedVideoCustomEvent> mRewardedVideoForLocations;

        /**
         * Static, so ad-to-zone links outlive a delegate replaced by a new app id. Weak keys drop
         * an entry once its ad is no longer referenced elsewhere.
         */
        private static WeakHashMap<AdColonyAd, String> sAdToZoneIdMap = new WeakHashMap<AdColonyAd, String>();

        public AdColonySingletonDelegate() {
            mInterstitialListenersForLocation = Collections.synchronizedMap(
                    new TreeMap<String, CustomEventInterstitial.CustomEventInterstitialListener>());
            mRewardedVideoForLocations = Collections.synchronizedMap(
                    new TreeMap<String, AdColonyRewardedVideoCustomEvent>());
        }

        /**
         * Links an ad to its zone so that later SDK callbacks, which pass only the ad, can find
         * the zone; re-registering the same ad overwrites its zone.
         */
        public void registerAdId(@NonNull String zoneId,
                                 @NonNull AdColonyAd ad) {
            Preconditions.checkNotNull(ad);
            Preconditions.checkNotNull(zoneId);
            sAdToZoneIdMap.put(ad, zoneId);
        }

        public void unregisterAdId(@NonNull AdColonyAd ad) {
            Preconditions.checkNotNull(ad);
            sAdToZoneIdMap.remove(ad);
        }

        @NonNull
        public String getZoneIdFromAd(@NonNull AdColonyAd ad) {
            // An unknown or collected ad yields null here, which becomes DEFAULT_ZONE_ID. That
            // zone then routes only if something was registered under it.
            String zoneId = sAdToZoneIdMap.get(ad);
            zoneId = zoneId == null ? DEFAULT_ZONE_ID : zoneId;
            return zoneId;
        }

        /**
         * Zones registered here take precedence over rewarded video registrations in start and
         * finish dispatch, and they block reward delivery for that zone.
         */
        public void registerInterstitialListener(@NonNull String zoneId,
                                                 @NonNull CustomEventInterstitial.CustomEventInterstitialListener listener) {
            Preconditions.checkNotNull(zoneId);
            Preconditions.checkNotNull(listener);
            mInterstitialListenersForLocation.put(zoneId, listener);
        }

        public void unregisterInterstitialListener(@NonNull String zoneId) {
            Preconditions.checkNotNull(zoneId);
            mInterstitialListenersForLocation.remove(zoneId);
        }

        public void registerRewardedVideoLocation(@NonNull String zoneId,
                                                  @NonNull AdColonyRewardedVideoCustomEvent listener) {
            Preconditions.checkNotNull(zoneId);
            Preconditions.checkNotNull(listener);
            mRewardedVideoForLocations.put(zoneId, listener);
        }


        public void unregisterRewardedVideoLocation(@NonNull String zoneId) {
            Preconditions.checkNotNull(zoneId);
            mRewardedVideoForLocations.remove(zoneId);
        }

        @NonNull
        public CustomEventInterstitial.CustomEventInterstitialListener getInterstitialListener(@NonNull String zoneId) {
            // Falls back to NULL_LISTENER, so events for an unregistered zone are silently dropped
            // rather than throwing.
            CustomEventInterstitial.CustomEventInterstitialListener listener = mInterstitialListenersForLocation.get(zoneId);
            listener = listener == null ? NULL_LISTENER : listener;
            return listener;
        }

        public boolean hasInterstitialLocation(@NonNull String zoneId) {
            return mInterstitialListenersForLocation.containsKey(zoneId);
        }

        @NonNull
        public AdColonyRewardedVideoCustomEvent getRewardedVideo(@NonNull String zoneId) {
            AdColonyRewardedVideoCustomEvent listener = mRewardedVideoForLocations.get(zoneId);
            // Falls back to the no-op event for unregistered zones.
            listener = listener == null ? NULL_LISTENER_REWARDED_VIDEO : listener;
            return listener;
        }

        public boolean hasRewardedVideoLocation(@NonNull String zoneId) {
            return mRewardedVideoForLocations.containsKey(zoneId);
        }

        //AdColonyListeners

        @Override
        public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
            // The reward carries no ad, so the zone comes from activeAdId_, which
            // onAdColonyAdStarted set. A reward arriving after onAdColonyAdAttemptFinished sees ""
            // and is delivered only if that zone is registered for rewarded video.
            String zoneId = activeAdId_;
            MoPubLog.d("onAdColonyV4VCReward activeAdId_: " + activeAdId_);
            // A reward is delivered only to zones registered for rewarded video and not for
            // interstitial. An unsuccessful reward is reported as a playback error, not as
            // completion.
            if ((!hasInterstitialLocation(zoneId)) &&
                    (hasRewardedVideoLocation(zoneId))) {
                if (adColonyV4VCReward.success()) {
                    didCompleteRewardedVideo(zoneId, adColonyV4VCReward.amount());
                } else {
                    didFailToDisplayRewardedVideo(zoneId);
                }
            }
        }

        @Override
        public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
            // Unregistered ads resolve to the default zone, as in onAdColonyAdStarted.
            String zoneId = getZoneIdFromAd(adColonyAd);

            MoPubLog.d("onAdColonyAdAttemptFinished zoneId: " + zoneId);

            // Interstitial is checked first, so a zone registered for both is dismissed only as an
            // interstitial.
            if (hasInterstitialLocation(zoneId)) {
                didDismissInterstitial(zoneId);
            } else if (hasRewardedVideoLocation(zoneId)) {
                didDismissRewardedVideo(zoneId);
            }

            //reset the activeAdId_
            activeAdId_ = "";
        }

        @Override
        public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
            String zoneId = getZoneIdFromAd(adColonyAd);

            // The zone is recorded before dispatch so the reward callback and hackResumeBug can
            // find the playing ad.
            activeAdId_ = zoneId;
            MoPubLog.d("onAdColonyAdStarted activeAdId_: " + activeAdId_);

            if (hasInterstitialLocation(zoneId)) {
                didDisplayInterstitial(zoneId);
            } else if (hasRewardedVideoLocation(zoneId)) {
                didDisplayRewardedVideo(zoneId);
            }
        }

        //dismisses the active ad if onAdColonyAdAttemptFinished has not reset it
        public void hackResumeBug() {
            // A non-empty activeAdId_ means a start was seen without a finish. Clearing it
            // afterwards keeps a second call from dismissing the same ad twice.
            if (isStringValid(activeAdId_)) {
                String zoneId = activeAdId_;

                if (hasInterstitialLocation(zoneId)) {
                    didDismissInterstitial(zoneId);
                } else if (hasRewardedVideoLocation(zoneId)) {
                    didDismissRewardedVideo(zoneId);
                }
                activeAdId_ = "";
            }
        }

        @Override
        public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
            // Availability changes are only logged and change no state.
            MoPubLog.d("onAdColonyAdAvailabilityChange activeAdId_: " + activeAdId_ + " zone_id: " + zone_id + " available: " + available);
        }


        //Callbacks for interstitials

        public void didCacheInterstitial(String zoneId) {
            MoPubLog.d("AdColony interstitial loaded successfully.");
            // For an unregistered zone this reaches NULL_LISTENER and has no effect.
            getInterstitialListener(zoneId).onInterstitialLoaded();
        }

        public void didFailToLoadInterstitial(String zoneId) {
            Log.d("MoPub", "AdColony interstitial ad failed to load.");
            // Every load failure is reported as NETWORK_NO_FILL, whatever its cause.
            getInterstitialListener(zoneId).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }

        public void didDismissInterstitial(String zoneId) {
            MoPubLog.d("AdColony interstitial ad dismissed.");
            getInterstitialListener(zoneId).onInterstitialDismissed();
        }

        public void didCloseInterstitial(String zoneId) {
            // Only logs; the dismissal reaches MoPub through didDismissInterstitial.
            MoPubLog.d("AdColony interstitial ad closed.");
        }

        public void didClickInterstitial(String zoneId) {
            MoPubLog.d("AdColony interstitial ad clicked.");
            getInterstitialListener(zoneId).onInterstitialClicked();
        }

        public void didDisplayInterstitial(String zoneId) {
            MoPubLog.d("AdColony interstitial ad shown.");
            getInterstitialListener(zoneId).onInterstitialShown();
        }


        /**
         * Each rewarded method acts only for registered zones and reports to
         * MoPubRewardedVideoManager, keyed by the custom event class and the zone id.
         */
        public void didCacheRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                MoPubLog.d("AdColony rewarded video cached for location "
                        + zoneId + ".");
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AdColonyRewardedVideoCustomEvent.class,
                        zoneId);
            }
        }

        public void didFailToLoadRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                // Cache failures are always reported as VIDEO_DOWNLOAD_ERROR.
                MoPubErrorCode error = MoPubErrorCode.VIDEO_DOWNLOAD_ERROR;
                MoPubLog.d("AdColony rewarded video cache failed for location "
                        + zoneId);
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AdColonyRewardedVideoCustomEvent.class,
                        zoneId, error);
            }
        }

        public void didDismissRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                MoPubRewardedVideoManager.onRewardedVideoClosed(AdColonyRewardedVideoCustomEvent.class,
                        zoneId);
                MoPubLog.d("AdColony rewarded video dismissed for location "
                        + zoneId + ".");
            }
        }

        /**
         * Only logs; closing reaches MoPub through didDismissRewardedVideo.
         */
        public void didCloseRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                MoPubLog.d("AdColony rewarded video closed for location "
                        + zoneId + ".");
            }
        }

        public void didClickRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                MoPubRewardedVideoManager.onRewardedVideoClicked(AdColonyRewardedVideoCustomEvent.class,
                        zoneId);
                MoPubLog.d("AdColony rewarded video clicked for location "
                        + zoneId + ".");
            }
        }

        public void didCompleteRewardedVideo(String zoneId, int pointsEarned) {
            if (hasRewardedVideoLocation(zoneId)) {
                MoPubLog.d("AdColony rewarded video completed for location " + zoneId
                        + " with reward amount " + pointsEarned);
                // The reward has an empty label and the SDK's amount. For example, pointsEarned 10
                // becomes MoPubReward.success("", 10).
                MoPubRewardedVideoManager.onRewardedVideoCompleted(AdColonyRewardedVideoCustomEvent.class,
                        zoneId, MoPubReward.success("", pointsEarned));
            }
        }


        public void didDisplayRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                MoPubLog.d("AdColony rewarded video displayed for location "
                        + zoneId + ".");
                MoPubRewardedVideoManager.onRewardedVideoStarted(AdColonyRewardedVideoCustomEvent.class,
                        zoneId);
            }
        }

        public void didFailToDisplayRewardedVideo(String zoneId) {
            if (hasRewardedVideoLocation(zoneId)) {
                // Display failures, including an unsuccessful reward, are always reported as
                // VIDEO_PLAYBACK_ERROR.
                MoPubErrorCode error = MoPubErrorCode.VIDEO_PLAYBACK_ERROR;
                MoPubLog.d("AdColony rewarded video display failed for location " + zoneId);
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AdColonyRewardedVideoCustomEvent.class,
                        zoneId, error);
            }
        }
    }
}
