// Stand-in for the MoPub SDK's rewarded video manager (the MoPub SDK is not rebuilt): the network
// behind MoPub's own ad units has one blank video ready for any non-empty ad unit id, and every
// adapter's result reaches the app's rewarded video listener under the adapter's id.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads any non-empty ad unit id on the main looper, and fails an empty one with NETWORK_NO_FILL.
 * A show uses up that load: it reports the start and then the completion at once, with an empty
 * zero-amount reward and no close. A second show without a new load gives a playback error.
 * Callbacks ignore the adapter class and are dropped while no listener is set.
 */
public class MoPubRewardedVideoManager
{
	private static MoPubRewardedVideoListener sListener;
	private static final List<MediationSettings> sGlobalSettings = new ArrayList<MediationSettings>();
	private static final Map<String, List<MediationSettings>> sInstanceSettings = new HashMap<String, List<MediationSettings>>();
	private static final Set<String> sLoaded = new HashSet<String>();

	public static void init(MediationSettings... settings)
	{
		sGlobalSettings.clear();
		addAll(sGlobalSettings, settings);
	}

	public static void setVideoListener(MoPubRewardedVideoListener listener)
	{
		sListener = listener;
	}

	public static void loadVideo(final String adUnitId, MediationSettings... settings)
	{
		List<MediationSettings> list = new ArrayList<MediationSettings>();
		addAll(list, settings);
		sInstanceSettings.put(adUnitId, list);
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (TextUtils.isEmpty(adUnitId))
				{
					onRewardedVideoLoadFailure(null, adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
				} else
				{
					sLoaded.add(adUnitId);
					onRewardedVideoLoadSuccess(null, adUnitId);
				}
			}
		});
	}

	public static void showVideo(String adUnitId)
	{
		if (sLoaded.remove(adUnitId))
		{
			onRewardedVideoStarted(null, adUnitId);
			onRewardedVideoCompleted(null, adUnitId, MoPubReward.success("", 0));
		} else
		{
			onRewardedVideoPlaybackError(null, adUnitId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
		}
	}

	private static void addAll(List<MediationSettings> list, MediationSettings[] settings)
	{
		if (settings != null)
		{
			for (MediationSettings s : settings)
			{
				if (s != null)
				{
					list.add(s);
				}
			}
		}
	}

	private static <T extends MediationSettings> T find(Class<T> type, List<MediationSettings> list)
	{
		if (list != null)
		{
			for (MediationSettings s : list)
			{
				if (type.isInstance(s))
				{
					return type.cast(s);
				}
			}
		}
		return null;
	}

	public static <T extends MediationSettings> T getGlobalMediationSettings(Class<T> type)
	{
		return find(type, sGlobalSettings);
	}

	public static <T extends MediationSettings> T getInstanceMediationSettings(Class<T> type, String adUnitId)
	{
		return find(type, sInstanceSettings.get(adUnitId));
	}

	public static void onRewardedVideoLoadSuccess(Class<?> adapter, String id)
	{
		if (sListener != null)
		{
			sListener.onRewardedVideoLoadSuccess(id);
		}
	}

	public static void onRewardedVideoLoadFailure(Class<?> adapter, String id, MoPubErrorCode errorCode)
	{
		if (sListener != null)
		{
			sListener.onRewardedVideoLoadFailure(id, errorCode);
		}
	}

	public static void onRewardedVideoStarted(Class<?> adapter, String id)
	{
		if (sListener != null)
		{
			sListener.onRewardedVideoStarted(id);
		}
	}

	public static void onRewardedVideoPlaybackError(Class<?> adapter, String id, MoPubErrorCode errorCode)
	{
		if (sListener != null)
		{
			sListener.onRewardedVideoPlaybackError(id, errorCode);
		}
	}

	public static void onRewardedVideoClicked(Class<?> adapter, String id)
	{
	}

	public static void onRewardedVideoClosed(Class<?> adapter, String id)
	{
		if (sListener != null)
		{
			sListener.onRewardedVideoClosed(id);
		}
	}

	public static void onRewardedVideoCompleted(Class<?> adapter, String id, MoPubReward reward)
	{
		if (sListener != null)
		{
			sListener.onRewardedVideoCompleted(id, reward);
		}
	}
}
