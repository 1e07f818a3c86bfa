/*
 * Holds static state shared by the Unity Ads adapters: the game id that guards initialization, one
 * delegate object, and a flag that is set once the SDK's ad fetch ends. The delegate is the
 * listener passed to UnityAds.init and keeps four zone-keyed maps: interstitial and rewarded, each
 * split into registered entries and entries still waiting for a load result. The fetch callbacks
 * settle every waiting entry in one pass, then empty the waiting maps. Show-time callbacks read
 * the current zone from UnityAds and try interstitial registrations before rewarded ones. Rewarded
 * events reach MoPubRewardedVideoManager only for registered zones, while interstitial events fall
 * back to a no-op listener.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;
import com.unity3d.ads.android.webapp.UnityAdsWebData;
import com.unity3d.ads.android.zone.UnityAdsZoneManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UnityAdsShared {

    /**
     * Server-extras keys: the game id is read by initializeSdk, and the zone id and reward amount
     * by the rewarded custom event's load.
     */
    public static final String GAME_ID_KEY = "gameId";
    public static final String ZONE_ID_KEY = "zoneId";
    public static final String REWARD_KEY = "Reward";

    @Nullable
    private static String mGameId;

    /**
     * Replaced whenever a new game id is initialized. Being volatile, a reader on another thread
     * sees the latest reference.
     */
    private static volatile UnityAdsSingletonDelegate sDelegate;

    @NonNull
    public static final String DEFAULT_ZONE_ID = "";

    /**
     * Set by both onFetchCompleted and onFetchFailed and never cleared here, so true means the
     * fetch ended, not that it succeeded.
     */
    static boolean bIsUnityInitialized = false;

    /**
     * Probes for the SDK class by name; any exception during the lookup counts as unavailable.
     */
    public static boolean IsAdsLibraryAvailable() {
        boolean bLibraryAvailable = true;

        try {
            Class.forName("com.unity3d.ads.android.UnityAds");
        } catch (Exception e) {
            bLibraryAvailable = false;
        }

        return bLibraryAvailable;
    }

    /**
     * Synchronized, so concurrent callers cannot both pass the game id comparison and both call
     * init. A missing library is checked before a missing game id, so it yields false rather than
     * an exception.
     */
    public static synchronized boolean initializeSdk(@NonNull Activity launcherActivity,
                                                     @NonNull Map<String, String> serverExtras) {
        Preconditions.checkNotNull(launcherActivity);
        Preconditions.checkNotNull(serverExtras);

        if (!IsAdsLibraryAvailable()) {
            MoPubLog.e("UnityAds rewarded video initialization failed due to missing unity-sdk library.");
            return false;
        }

        if (!serverExtras.containsKey(GAME_ID_KEY)) {
            throw new IllegalStateException("UnityAds rewarded video initialization failed due to missing application ID.");
        }

        String gameId = serverExtras.get(GAME_ID_KEY);

        // Prevent redundant initialization
        if (gameId.equals(mGameId)) {
            // Returning false here keeps the existing delegate and its registrations in place.
            return false;
        }

        mGameId = gameId;
        // A new delegate replaces the old one, so registrations held by the old delegate are no
        // longer reached through getDelegate.
        sDelegate = new UnityAdsSingletonDelegate();
        UnityAds.init(launcherActivity, gameId, sDelegate);
        return true;
    }

    @NonNull
    public static UnityAdsSingletonDelegate getDelegate() {
        // Null until initializeSdk has created a delegate.
        return sDelegate;
    }

    public static boolean hasVideoCachedForZoneId(String _zoneId) {
        // A zone counts as cached whenever the zone manager knows the zone id; nothing else about
        // the video is checked.
        UnityAdsZoneManager _zoneManager = UnityAdsWebData.getZoneManager();
        return ((_zoneManager.getZone(_zoneId) != null) ? true : false);
    }

    public static boolean isVideoCachingCompleted() {
        // Lets a load that starts after the fetch ended report its result at once instead of
        // waiting in the loading map.
        return bIsUnityInitialized;
    }

    public static class UnityAdsSingletonDelegate implements IUnityAdsListener, CustomEventRewardedVideo.CustomEventRewardedVideoListener {

        /**
         * No-op listener returned for unregistered interstitial zones, so callers can invoke
         * listener methods without null checks.
         */
        private static final CustomEventInterstitial.CustomEventInterstitialListener NULL_LISTENER
                = new CustomEventInterstitial.CustomEventInterstitialListener() {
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
         * No-op event returned for unregistered rewarded zones. Its inherited iRewardAmount stays
         * 0.
         */
        private static final UnityAdsRewardedVideoCustomEvent NULL_LISTENER_REWARDED_VIDEO = new UnityAdsRewardedVideoCustomEvent() {

            @Override
            protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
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
            protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
                return false;
            }

            @Override
            protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {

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
         * Zone id to listener; a later registration for the same zone replaces the earlier one.
         * This map serves show, dismiss and click events.
         */
        private Map<String, CustomEventInterstitial.CustomEventInterstitialListener> mInterstitialListenersForLocation
                = Collections.synchronizedMap(new TreeMap<String, CustomEventInterstitial.CustomEventInterstitialListener>());

        private Map<String, UnityAdsRewardedVideoCustomEvent> mRewardedVideoForLocations
                = Collections.synchronizedMap(new TreeMap<String, UnityAdsRewardedVideoCustomEvent>());

        /**
         * Interstitials waiting for a load result. Entries leave this map when they are reported
         * or when a fetch callback clears it.
         */
        private Map<String, CustomEventInterstitial.CustomEventInterstitialListener> mInterstitialListenersForLocationLoading
                = Collections.synchronizedMap(new TreeMap<String, CustomEventInterstitial.CustomEventInterstitialListener>());

        private Map<String, UnityAdsRewardedVideoCustomEvent> mRewardedVideoForLocationsLoading
                = Collections.synchronizedMap(new TreeMap<String, UnityAdsRewardedVideoCustomEvent>());

        public void registerInterstitialListener(@NonNull String location, @NonNull CustomEventInterstitial.CustomEventInterstitialListener interstitialListener) {
            Preconditions.checkNotNull(location);
            Preconditions.checkNotNull(interstitialListener);
            mInterstitialListenersForLocation.put(location, interstitialListener);
        }

        public void unregisterInterstitialListener(@NonNull String location) {
            Preconditions.checkNotNull(location);
            mInterstitialListenersForLocation.remove(location);
        }

        public void registerRewardedVideoLocation(@NonNull String location, @NonNull UnityAdsRewardedVideoCustomEvent rewardVideo) {
            Preconditions.checkNotNull(location);
            Preconditions.checkNotNull(rewardVideo);
            mRewardedVideoForLocations.put(location, rewardVideo);
        }

        public void unregisterRewardedVideoLocation(@NonNull String location) {
            Preconditions.checkNotNull(location);
            mRewardedVideoForLocations.remove(location);
        }

        @NonNull
        public CustomEventInterstitial.CustomEventInterstitialListener getInterstitialListener(@NonNull String location) {
            // Never returns null: an unknown zone gets NULL_LISTENER.
            CustomEventInterstitial.CustomEventInterstitialListener listener = mInterstitialListenersForLocation.get(location);
            if (listener == null) {
                listener = NULL_LISTENER;
            }
            return listener;
        }

        public boolean hasInterstitialLocation(@NonNull String location) {
            return mInterstitialListenersForLocation.containsKey(location);
        }

        @NonNull
        public UnityAdsRewardedVideoCustomEvent getRewardedVideo(@NonNull String location) {
            // Never returns null: an unknown zone gets NULL_LISTENER_REWARDED_VIDEO.
            UnityAdsRewardedVideoCustomEvent listener = mRewardedVideoForLocations.get(location);
            if (listener == null) {
                listener = NULL_LISTENER_REWARDED_VIDEO;
            }
            return listener;
        }

        public boolean hasRewardedVideoLocation(@NonNull String location) {
            return mRewardedVideoForLocations.containsKey(location);
        }

        public void registerInterstitialListenerLoading(@NonNull String location, @NonNull CustomEventInterstitial.CustomEventInterstitialListener interstitialListener) {
            Preconditions.checkNotNull(location);
            Preconditions.checkNotNull(interstitialListener);
            mInterstitialListenersForLocationLoading.put(location, interstitialListener);
        }

        public void unregisterInterstitialListenerLoading(@NonNull String location) {
            Preconditions.checkNotNull(location);
            mInterstitialListenersForLocationLoading.remove(location);
        }

        public void registerRewardedVideoLocationLoading(@NonNull String location, @NonNull UnityAdsRewardedVideoCustomEvent rewardVideo) {
            Preconditions.checkNotNull(location);
            Preconditions.checkNotNull(rewardVideo);
            mRewardedVideoForLocationsLoading.put(location, rewardVideo);
        }

        public void unregisterRewardedVideoLocationLoading(@NonNull String location) {
            Preconditions.checkNotNull(location);
            mRewardedVideoForLocationsLoading.remove(location);
        }

        @NonNull
        public CustomEventInterstitial.CustomEventInterstitialListener getInterstitialListenerLoading(@NonNull String location) {
            CustomEventInterstitial.CustomEventInterstitialListener listener = mInterstitialListenersForLocationLoading.get(location);
            if (listener == null) {
                listener = NULL_LISTENER;
            }
            return listener;
        }

        public boolean hasInterstitialLocationLoading(@NonNull String location) {
            return mInterstitialListenersForLocationLoading.containsKey(location);
        }

        @NonNull
        public UnityAdsRewardedVideoCustomEvent getRewardedVideoLoading(@NonNull String location) {
            UnityAdsRewardedVideoCustomEvent listener = mRewardedVideoForLocationsLoading.get(location);
            if (listener == null) {
                listener = NULL_LISTENER_REWARDED_VIDEO;
            }
            return listener;
        }

        public boolean hasRewardedVideoLocationLoading(@NonNull String location) {
            return mRewardedVideoForLocationsLoading.containsKey(location);
        }

        @Override
        public void onFetchCompleted() {

            // Set before the zone-manager check, so a null manager still marks the fetch as ended.
            bIsUnityInitialized = true;

            UnityAdsZoneManager _zoneManager = UnityAdsWebData.getZoneManager();
            if(_zoneManager == null)
                return;

            // Zone ids are collected first and reported afterwards because the did* methods remove
            // entries from the map being iterated; removing during iteration of the TreeMap would
            // throw ConcurrentModificationException.
            List<String> listenerSuccessId  = new ArrayList<>();
            List<String> listenerFailureId  = new ArrayList<>();

            for (Map.Entry<String, CustomEventInterstitial.CustomEventInterstitialListener> entry : mInterstitialListenersForLocationLoading.entrySet()) {
                String key = entry.getKey();

                if(_zoneManager.getZone(key) == null) {
                    listenerFailureId.add(key);
                } else {
                    listenerSuccessId.add(key);
                }
            }

            for (String zoneId : listenerSuccessId) {
                didCacheInterstitial(zoneId);
            }

            for (String zoneId : listenerFailureId) {
                didFailToLoadInterstitial(zoneId);
            }

            // Clears any entries the did* calls left behind. For rewarded video,
            // didCacheRewardedVideo and didFailToLoadRewardedVideo only unregister zones that are
            // also in the registered map.
            mInterstitialListenersForLocationLoading.clear();
            // The lists are emptied so they can be reused for the rewarded pass.
            listenerSuccessId.clear();
            listenerFailureId.clear();

            for (Map.Entry<String, UnityAdsRewardedVideoCustomEvent> entry : mRewardedVideoForLocationsLoading.entrySet()) {
                String key = entry.getKey();

                if(_zoneManager.getZone(key) == null) {
                    listenerFailureId.add(key);
                } else {
                    listenerSuccessId.add(key);
                }
            }

            for (String zoneId : listenerSuccessId) {
                didCacheRewardedVideo(zoneId);
            }

            for (String zoneId : listenerFailureId) {
                didFailToLoadRewardedVideo(zoneId);
            }

            mRewardedVideoForLocationsLoading.clear();

        }

        @Override
        public void onFetchFailed() {

            // A failed fetch also counts as ended, so later loads report immediately instead of
            // waiting.
            bIsUnityInitialized = true;

            List<String> listenerFailureId  = new ArrayList<>();
            // Every waiting zone is reported as failed, without checking any zone manager.
            for (Map.Entry<String, CustomEventInterstitial.CustomEventInterstitialListener> entry : mInterstitialListenersForLocationLoading.entrySet()) {
                String key = entry.getKey();

                listenerFailureId.add(key);
            }

            for (String zoneId : listenerFailureId) {
                didFailToLoadInterstitial(zoneId);
            }

            mInterstitialListenersForLocationLoading.clear();

            listenerFailureId.clear();

            for (Map.Entry<String, UnityAdsRewardedVideoCustomEvent> entry : mRewardedVideoForLocationsLoading.entrySet()) {
                String key = entry.getKey();

                listenerFailureId.add(key);
            }

            for (String zoneId : listenerFailureId) {
                didFailToLoadRewardedVideo(zoneId);
            }

            mRewardedVideoForLocationsLoading.clear();

        }

        @Override
        public void onHide() {
            // The zone is whatever was last passed to UnityAds.setZone. If a zone is registered as
            // both interstitial and rewarded, only the interstitial receives the event.
            String zoneId = UnityAds.getZone();
            if (hasInterstitialLocation(zoneId)) {
                didDismissInterstitial(zoneId);
            } else if (hasRewardedVideoLocation(zoneId)) {
                didDismissRewardedVideo(zoneId);
            }
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onVideoCompleted(String itemKey, boolean skipped) {

            // A skipped video, or an interstitial zone, grants no reward.
            String zoneId = UnityAds.getZone();

            if(hasInterstitialLocation(zoneId)) {
                // No reward for interstitial
            }
            else if(hasRewardedVideoLocation(zoneId) && !skipped) {
                UnityAdsRewardedVideoCustomEvent _rewardedVideo = getRewardedVideo(zoneId);
                // Uses the amount parsed by the event registered for this zone; an unknown zone
                // would give the no-op event's 0.
                int iRewardAmount = _rewardedVideo.iRewardAmount;
                didCompleteRewardedVideo(zoneId, iRewardAmount);
            }
        }

        @Override
        public void onVideoStarted() {
            // Uses the same routing order as onHide: interstitial first, then rewarded.
            String zoneId = UnityAds.getZone();
            if (hasInterstitialLocation(zoneId)) {
                didDisplayInterstitial(zoneId);
            } else if (hasRewardedVideoLocation(zoneId)) {
                didDisplayRewardedVideo(zoneId);
            }
        }

        // Interstitial messages
        public void didCacheInterstitial(String location) {
            // Reports to the registered listener, or to the no-op one, then removes the zone from
            // the loading map.
            MoPubLog.d("UnityAds interstitial loaded successfully.");
            getInterstitialListener(location).onInterstitialLoaded();
            unregisterInterstitialListenerLoading(location);
        }

        public void didFailToLoadInterstitial(String location) {
            // Every interstitial load failure is reported as NETWORK_NO_FILL.
            Log.d("MoPub", "UnityAds interstitial ad failed to load.");
            getInterstitialListener(location).onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
            unregisterInterstitialListenerLoading(location);
        }

        public void didDismissInterstitial(String location) {
            MoPubLog.d("UnityAds interstitial ad dismissed.");
            getInterstitialListener(location).onInterstitialDismissed();
        }

        public void didCloseInterstitial(String location) {
            // Only logs; closing forwards nothing to a listener.
            MoPubLog.d("UnityAds interstitial ad closed.");
            return;
        }

        public void didClickInterstitial(String location) {
            MoPubLog.d("UnityAds interstitial ad clicked.");
            getInterstitialListener(location).onInterstitialClicked();
        }

        public void didDisplayInterstitial(String location) {
            MoPubLog.d("UnityAds interstitial ad shown.");
            getInterstitialListener(location).onInterstitialShown();
        }

        // Rewarded video messages
        public void didCacheRewardedVideo(String location) {
            // Rewarded callbacks act only for zones in the registered map. A zone that is only in
            // the loading map is ignored here and is removed later by the fetch callback's clear.
            if (hasRewardedVideoLocation(location)) {
                MoPubLog.d("UnityAds rewarded video cached for location " + location + ".");
                MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(UnityAdsRewardedVideoCustomEvent.class, location);
                unregisterRewardedVideoLocationLoading(location);
            }
        }

        public void didFailToLoadRewardedVideo(String location) {
            if (hasRewardedVideoLocation(location)) {
                // Every cache failure, including a fetch failure or an unknown zone, is reported
                // as VIDEO_DOWNLOAD_ERROR.
                final MoPubErrorCode errorCode = MoPubErrorCode.VIDEO_DOWNLOAD_ERROR;
                MoPubLog.d("UnityAds rewarded video cache failed for location " + location);
                MoPubRewardedVideoManager.onRewardedVideoLoadFailure(UnityAdsRewardedVideoCustomEvent.class, location, errorCode);
                unregisterRewardedVideoLocationLoading(location);
            }
        }

        public void didDismissRewardedVideo(String location) {
            if (hasRewardedVideoLocation(location)) {
                // A Unity hide event is reported to MoPub as the video being closed.
                MoPubRewardedVideoManager.onRewardedVideoClosed(UnityAdsRewardedVideoCustomEvent.class, location);
                MoPubLog.d("UnityAds rewarded video dismissed for location " + location + ".");
            }
        }

        public void didCloseRewardedVideo(String location) {
            if (hasRewardedVideoLocation(location)) {
                // Only logs; the close is reported to MoPub through didDismissRewardedVideo
                // instead.
                MoPubLog.d("UnityAds rewarded video closed for location " + location + ".");
            }
        }

        public void didClickRewardedVideo(String location) {
            if (hasRewardedVideoLocation(location)) {
                MoPubRewardedVideoManager.onRewardedVideoClicked(UnityAdsRewardedVideoCustomEvent.class, location);
                MoPubLog.d("UnityAds rewarded video clicked for location " + location + ".");
            }
        }

        public void didCompleteRewardedVideo(String location, int reward) {
            if (hasRewardedVideoLocation(location)) {
                MoPubLog.d("UnityAds rewarded video completed for location " + location + " with reward amount " + reward);
                // The reward has an empty label and the parsed amount; for example, a server extra
                // "Reward" of "5" gives success("", 5).
                MoPubRewardedVideoManager.onRewardedVideoCompleted(UnityAdsRewardedVideoCustomEvent.class, location, MoPubReward.success("", reward));
            }
        }

        public void didDisplayRewardedVideo(String location) {
            if (hasRewardedVideoLocation(location)) {
                MoPubLog.d("UnityAds rewarded video displayed for location " + location + ".");
                // Reached from onVideoStarted, so MoPub learns a video started when Unity begins
                // playback.
                MoPubRewardedVideoManager.onRewardedVideoStarted(UnityAdsRewardedVideoCustomEvent.class, location);
            }
       }

        public void didFailToDisplayRewardedVideo(String location) {
            if (hasRewardedVideoLocation(location)) {
                // Used both when no video is available and when UnityAds.show returns false.
                final MoPubErrorCode errorCode = MoPubErrorCode.VIDEO_PLAYBACK_ERROR;
                MoPubLog.d("UnityAds rewarded video display failed for location " + location);
                MoPubRewardedVideoManager.onRewardedVideoPlaybackError(UnityAdsRewardedVideoCustomEvent.class, location, errorCode);
            }
        }
    }

}
