/*
 * Connects one AppLovin incentivized interstitial to MoPub's rewarded video manager for any number
 * of zone ids, called locations here. initializeSdk starts AppLovin and creates the delegate once.
 * cacheRewardedVideo registers a location in two maps, one of all known locations and one of those
 * awaiting a load, and starts a single shared preload unless a video is showing, a preload is
 * running or an ad is already ready. The delegate receives AppLovin's load, display, reward and
 * playback callbacks and forwards them to MoPub for the matching locations. The static flags,
 * videoShowingZoneId and rewardAmount carry state between cacheRewardedVideo, showRewardedVideo
 * and those callbacks, and getDelegate returns null until initializeSdk has succeeded, so it must
 * run first.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AppLovinShared
{
	public static final String DEFAULT_ZONE_ID = "";
	public static final String ZONE_ID_KEY = "zoneId";
	public static final String REWARD_KEY = "Reward";
	/**
	 * Set by the first initializeSdk call that finds the library; every later call then returns
	 * false without initializing again.
	 */
	@Nullable
	private static boolean bIsInitialized;
 	
	//AppLovin
	static boolean isAppLovinCaching = false;
	/**
	 * Set by showRewardedVideo and cleared by adHidden or userDeclinedToViewAd, but only when
	 * videoShowingZoneId passes isStringValid.
	 */
	static boolean isAppLovinShowing = false;
	/**
	 * AppLovin's display, reward and playback callbacks carry no zone, so they are attributed to
	 * the location passed to the most recent showRewardedVideo.
	 */
	static String videoShowingZoneId = DEFAULT_ZONE_ID;
	/**
	 * Reset to 0 on each show and set from the location's iRewardAmount in userRewardVerified; a
	 * completion is reported only if it is positive when playback fully ends.
	 */
	static int rewardAmount = 0;

	@NonNull private static volatile AppLovinSingletonDelegate sDelegate;

	/**
	 * One interstitial shared by all locations, created lazily by the first cacheRewardedVideo
	 * that starts a preload.
	 */
	private static AppLovinIncentivizedInterstitial incentivizedInterstitial;
	/**
	 * Activity from the last cacheRewardedVideo that started a preload; show and the re-caching
	 * after a video ends both reuse it.
	 */
	private static Activity parentActivity;
    
	static boolean isVideoCaching()
	{
		return isAppLovinCaching;
	}

	static boolean isVideoShowing()
	{
		return isAppLovinShowing;
	}

	@NonNull
	public static AppLovinSingletonDelegate getDelegate()
	{
		// Null until initializeSdk has created the delegate.
		return sDelegate;
	}

	static {
		bIsInitialized = false;
	}

	/**
	 * Detects the library by class lookup; a ClassNotFoundException is caught and yields false.
	 */
	public static boolean IsAdsLibraryAvailable()
	{
		boolean result = false;
		try
		{
			Class<?> cls = Class.forName("com.applovin.sdk.AppLovinAd");
			if (cls != null)
				result = true;
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}

	/**
	 * Returns true only on the call that actually initializes, so the caller can do one-time
	 * setup; serverExtras is not read here.
	 */
	public static synchronized boolean initializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, String> serverExtras)
	{
		Preconditions.checkNotNull(launcherActivity);

		if (!IsAdsLibraryAvailable())
		{
			MoPubLog.e("AppLovin rewarded video initialization failed due to missing AppLovin library.");
			return false;
		}

		if (bIsInitialized == false)
		{
			bIsInitialized = true;
			AppLovinSdk.initializeSdk(launcherActivity);
			sDelegate = new AppLovinSingletonDelegate();
			return true;
		}

		return false;
	}

	/**
	 * Holds the location maps and implements AppLovin's listener interfaces, translating each
	 * AppLovin event into MoPub rewarded video callbacks for registered locations only.
	 */
	static class AppLovinSingletonDelegate implements CustomEventRewardedVideo.CustomEventRewardedVideoListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener
	{
		// Placeholder returned when no rewarded video is registered for a location
		private static final AppLovinRewardedVideo NULL_LISTENER_REWARDED_VIDEO = new AppLovinRewardedVideo()
		{
			@Override
			protected CustomEventRewardedVideo.CustomEventRewardedVideoListener getVideoListenerForSdk()
			{
				return null;
			}

			@Override
			protected LifecycleListener getLifecycleListener()
			{
				return null;
			}

			@Override
			protected String getAdNetworkId()
			{
				return null;
			}

			@Override
			protected void onInvalidate()
			{
			}

			@Override
			protected boolean checkAndInitializeSdk(Activity launcherActivity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception
			{
				return false;
			}

			@Override
			protected void loadWithSdkInitialized(Activity activity, Map<String, Object> localExtras, Map<String, String> serverExtras) throws Exception
			{
			}

			@Override
			protected boolean hasVideoAvailable()
			{
				return false;
			}

			@Override
			protected void showVideo()
			{
			}
		};

		// mRewardedVideo
		private Map<String, AppLovinRewardedVideo> mRewardedVideoForLocations = Collections.synchronizedMap(new TreeMap<String, AppLovinRewardedVideo>());

		/**
		 * A second registration for the same location replaces the first.
		 */
		public void registerRewardedVideoLocation(@NonNull final String location, @NonNull final AppLovinRewardedVideo rewardVideo)
		{
			Preconditions.checkNotNull(location);
			Preconditions.checkNotNull(rewardVideo);

			mRewardedVideoForLocations.put(location, rewardVideo);
		}

		public void unregisterRewardedVideoLocation(@NonNull final String location)
		{
			Preconditions.checkNotNull(location);

			mRewardedVideoForLocations.remove(location);
		}

		/**
		 * Never returns null: an unknown location gets the placeholder, whose overrides return
		 * null, false or do nothing.
		 */
		@NonNull
		public AppLovinRewardedVideo getRewardedVideo(@NonNull final String location)
		{
			final AppLovinRewardedVideo listener = mRewardedVideoForLocations.get(location);
			return listener != null ? listener : NULL_LISTENER_REWARDED_VIDEO;
		}

		public boolean hasRewardedVideoLocation(@NonNull final String location)
		{
			return mRewardedVideoForLocations.containsKey(location);
		}

		// mRewardedVideoLoading
		private Map<String, AppLovinRewardedVideo> mRewardedVideoForLocationsLoading = Collections.synchronizedMap(new TreeMap<String, AppLovinRewardedVideo>());

		/**
		 * Locations here are waiting for the shared preload to finish; adReceived and
		 * failedToReceiveAd settle all of them and then clear the map.
		 */
		public void registerRewardedVideoLocationLoading(@NonNull final String location, @NonNull final AppLovinRewardedVideo rewardVideo)
		{
			Preconditions.checkNotNull(location);
			Preconditions.checkNotNull(rewardVideo);

			mRewardedVideoForLocationsLoading.put(location, rewardVideo);
		}

		public void unregisterRewardedVideoLocationLoading(@NonNull final String location)
		{
			Preconditions.checkNotNull(location);

			mRewardedVideoForLocationsLoading.remove(location);
		}

		@NonNull
		public AppLovinRewardedVideo getRewardedVideoLoading(@NonNull final String location)
		{
			final AppLovinRewardedVideo listener = mRewardedVideoForLocationsLoading.get(location);
			return listener != null ? listener : NULL_LISTENER_REWARDED_VIDEO;
		}

		public boolean hasRewardedVideoLocationLoading(@NonNull final String location)
		{
			return mRewardedVideoForLocationsLoading.containsKey(location);
		}
		
		/**
		 * Ignores the location and answers true whenever the AppLovin classes can be loaded.
		 */
		public boolean hasInterstitialLocation(@NonNull String location)
		{
			if (!IsAdsLibraryAvailable())
			{
				return false;
			}
			return true;
		}

		/**
		 * Like the other did* methods, this reports only locations in the main map; it also drops
		 * the location from the loading map, so a later preload result does not report it again.
		 */
		public void didCacheRewardedVideo(String location)
		{
			if (hasRewardedVideoLocation(location))
			{
        		MoPubLog.d("AppLovin rewarded video cached for location " + location + ".");
        		MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(AppLovinRewardedVideo.class, location);
				unregisterRewardedVideoLocationLoading(location);
			}
		}

		public void didFailToLoadRewardedVideo(String location)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubErrorCode errorCode = MoPubErrorCode.VIDEO_DOWNLOAD_ERROR;
				MoPubLog.d("AppLovin rewarded video cache failed for location " + location);
        		MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppLovinRewardedVideo.class, location, errorCode);
				unregisterRewardedVideoLocationLoading(location);
			}
		}

		/**
		 * adHidden calls this and then didCloseRewardedVideo, so the MoPub close callback comes
		 * from here.
		 */
		public void didDismissRewardedVideo(String location)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubRewardedVideoManager.onRewardedVideoClosed(AppLovinRewardedVideo.class, location);
				MoPubLog.d("AppLovin rewarded video dismissed for location " + location + ".");
			}
		}

		public void didCloseRewardedVideo(String location)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubLog.d("AdColony rewarded video closed for location " + location + ".");
			}
		}

		public void didClickRewardedVideo(String location)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubRewardedVideoManager.onRewardedVideoClicked(AppLovinRewardedVideo.class, location);
				MoPubLog.d("AppLovin rewarded video clicked for location " + location + ".");
			}
		}

		public void didCompleteRewardedVideo(String location, int amount)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubLog.d("AppLovin rewarded video completed for location " + location + " with reward amount " + amount);
				MoPubRewardedVideoManager.onRewardedVideoCompleted(AppLovinRewardedVideo.class, location, MoPubReward.success("", amount));
			}
		}

		public void didDisplayRewardedVideo(String location)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubLog.d("AppLovin rewarded video displayed for location " + location + ".");
				MoPubRewardedVideoManager.onRewardedVideoStarted(AppLovinRewardedVideo.class, location);
			}
		}

		public void didFailToDisplayRewardedVideo(final String location)
		{
			if (hasRewardedVideoLocation(location))
			{
				MoPubErrorCode errorCode = MoPubErrorCode.VIDEO_PLAYBACK_ERROR;
				MoPubLog.d("AppLovin rewarded video display failed for location " + location);
				MoPubRewardedVideoManager.onRewardedVideoPlaybackError(AppLovinRewardedVideo.class, location, errorCode);
			}
		}

		/**
		 * Reports the start for the location recorded by showRewardedVideo.
		 */
		@Override
		public void adDisplayed(AppLovinAd appLovinAd)
		{
			final String zoneId = videoShowingZoneId;
			if (isStringValid(zoneId) && hasRewardedVideoLocation(zoneId))
			{
				didDisplayRewardedVideo(zoneId);
			}
		}

		/**
		 * Clears the showing flag, reports the dismissal, then caches every location that asked
		 * for a video while this one was showing, since cacheRewardedVideo only logged those
		 * requests.
		 */
		@Override
		public void adHidden(AppLovinAd appLovinAd)
		{
			final String zoneId = videoShowingZoneId;
			if (isStringValid(zoneId))
			{
				isAppLovinShowing = false;
				if (hasRewardedVideoLocation(zoneId))
				{
					didDismissRewardedVideo(zoneId);
					didCloseRewardedVideo(zoneId);
				}
				cacheWaitingRewardedVideos();
			}
		}

		/**
		 * A declined view is reported to MoPub as a playback error, then waiting locations are
		 * cached as after a normal close.
		 */
		@Override
		public void userDeclinedToViewAd(AppLovinAd appLovinAd)
		{
			final String zoneId = videoShowingZoneId;
			if (isStringValid(zoneId))
			{
				isAppLovinShowing = false;
				if (hasRewardedVideoLocation(zoneId))
				{
					didFailToDisplayRewardedVideo(zoneId);
				}
				cacheWaitingRewardedVideos();
			}
		}

		// Locations that asked for a video while one was showing are cached now that it has ended.
		private void cacheWaitingRewardedVideos()
		{
			// Iterates over a copy because cacheRewardedVideo can remove entries from the loading
			// map through didCacheRewardedVideo, which would break iteration over the live map.
			for (Map.Entry<String, AppLovinRewardedVideo> loading : new TreeMap<String, AppLovinRewardedVideo>(mRewardedVideoForLocationsLoading).entrySet())
			{
				cacheRewardedVideo(loading.getKey(), loading.getValue(), parentActivity);
			}
		}

		@Override
		public void userOverQuota(AppLovinAd appLovinAd, Map map)
		{
		}

		@Override
		public void userRewardRejected(AppLovinAd appLovinAd, Map map)
		{
		}

		/**
		 * Only stores the location's configured amount; the reward reaches MoPub later in
		 * videoPlaybackEnded.
		 */
		@Override
		public void userRewardVerified(AppLovinAd appLovinAd, Map map)
		{
			final String zoneId = videoShowingZoneId;
			if (isStringValid(zoneId) && hasRewardedVideoLocation(zoneId))
			{
				final AppLovinRewardedVideo listener = getRewardedVideo(zoneId);
				final int amount = listener.iRewardAmount;
				rewardAmount = amount;
			}
		}

		@Override
		public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode)
		{
		}

		/**
		 * One preload serves every waiting location: keys are copied first because
		 * didCacheRewardedVideo removes entries from the map being walked, e.g. with "a" and "b"
		 * waiting both get a load success and the map ends empty.
		 */
		@Override
		public void adReceived(AppLovinAd appLovinAd)
		{
			isAppLovinCaching = false;
			List<String> listenerId = new ArrayList<String>();
			for (Map.Entry<String, AppLovinRewardedVideo> listener : mRewardedVideoForLocationsLoading.entrySet())
			{
				final String zoneId = listener.getKey();
				listenerId.add(zoneId);
			}
			for (String zoneId : listenerId)
			{
				didCacheRewardedVideo(zoneId);
			}
			mRewardedVideoForLocationsLoading.clear();
		}

		/**
		 * Mirrors adReceived: each waiting location gets a VIDEO_DOWNLOAD_ERROR load failure and
		 * the loading map is cleared; the AppLovin error code is not passed on.
		 */
		@Override
		public void failedToReceiveAd(int errorCode)
		{
			isAppLovinCaching = false;

			List<String> listenerId = new ArrayList<String>();
			for (Map.Entry<String, AppLovinRewardedVideo> listener : mRewardedVideoForLocationsLoading.entrySet())
			{
				final String zoneId = listener.getKey();
				listenerId.add(zoneId);
			}
			for (String zoneId : listenerId)
			{
				didFailToLoadRewardedVideo(zoneId);
			}
			mRewardedVideoForLocationsLoading.clear();
		}

		@Override
		public void videoPlaybackBegan(AppLovinAd appLovinAd)
		{
		}

		/**
		 * Example: userRewardVerified stored 10 and the video played to the end, so
		 * didCompleteRewardedVideo(zone, 10) runs; if playback stopped early or no reward was
		 * verified, nothing is reported.
		 */
		@Override
		public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched)
		{
			if (fullyWatched)
			{
				//Reward
				if (AppLovinShared.rewardAmount > 0)
				{
					final String zoneId = videoShowingZoneId;
					if (isStringValid(zoneId))
					{
						if (hasRewardedVideoLocation(zoneId))
						{
							didCompleteRewardedVideo(zoneId, AppLovinShared.rewardAmount);
						}
					}
				}
			}
		}
	}
    
	public static boolean isStringValid(String str)
	{
	    return !TextUtils.isEmpty(str);
	}
	
    /**
     * Registers the location in both maps before any branch, so a deferred request is remembered
     * and settled later by a preload result or by the end of a showing video.
     */
    public static void cacheRewardedVideo(String zoneId, final AppLovinRewardedVideo listener, Activity launcherActivity)
    {
    	if (AppLovinShared.isStringValid(zoneId))
        {
    		getDelegate().registerRewardedVideoLocation(zoneId, listener);
    		getDelegate().registerRewardedVideoLocationLoading(zoneId, listener);
    		
        	// When a video is showing or a preload is already running, the location stays in the
        	// loading map and is settled by the next adReceived or failedToReceiveAd; a showing
        	// video's end caches it again.
        	if (AppLovinShared.isVideoShowing())
        	{
        		MoPubLog.d("AppLovin cacheRewardedVideo isVideoShowing " + zoneId);
        	}
        	else if (AppLovinShared.isVideoCaching())
        	{
        		MoPubLog.d("AppLovin cacheRewardedVideo isVideoCaching " + zoneId);
        	}
        	else if (AppLovinShared.hasCachedRewardedVideo())
        	{
        		MoPubLog.d("AppLovin cacheRewardedVideo hasCachedRewardedVideo " + zoneId);
				getDelegate().didCacheRewardedVideo(zoneId);
			}
			else
			{
				MoPubLog.d("AppLovin cacheRewardedVideo start caching " + zoneId);
				
				// Stored for showRewardedVideo and for re-caching after a video ends.
				parentActivity = launcherActivity;
				
				//Create AppLovinIncentivizedInterstitial if need
				if (incentivizedInterstitial == null)
				{
					incentivizedInterstitial = AppLovinIncentivizedInterstitial.create(parentActivity);
				}
				// Set before preload so that calls arriving meanwhile only register their location
				// and wait for the shared result.
				isAppLovinCaching = true;
				
				incentivizedInterstitial.preload(AppLovinShared.getDelegate());
			}
        }
        else
        {  
            MoPubLog.e("Failed to load AppLovin rewarded video: missing location.");
            // An empty or null zone id is never registered, so its load failure is reported to
            // MoPub directly.
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(AppLovinRewardedVideo.class, zoneId, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }

	/**
	 * True only when the shared interstitial exists and AppLovin reports an ad ready to display.
	 */
	static boolean hasCachedRewardedVideo()
	{
		return incentivizedInterstitial != null && incentivizedInterstitial.isAdReadyToDisplay();
	}

	/**
	 * Records the zone and resets the reward before show so that later callbacks are attributed to
	 * this location; without a ready ad it reports a playback error instead.
	 */
	static void showRewardedVideo(final String location)
	{
		if (AppLovinShared.hasCachedRewardedVideo())
		{
			MoPubLog.d("AppLovin showRewardedVideo hasCachedRewardedVideo " + location);
			
			isAppLovinShowing = true;
			videoShowingZoneId = location;
			rewardAmount = 0;

			// The delegate is passed as reward, playback and display listener, so all events flow
			// into the methods above.
			incentivizedInterstitial.show(parentActivity, AppLovinShared.getDelegate(), AppLovinShared.getDelegate(), AppLovinShared.getDelegate());
		}
		else
		{
			MoPubLog.d("AppLovin showRewardedVideo !hasCachedRewardedVideo " + location);
			AppLovinShared.getDelegate().didFailToDisplayRewardedVideo(location);
		}
	}

}
