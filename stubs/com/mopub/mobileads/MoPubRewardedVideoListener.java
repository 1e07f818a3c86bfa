// Stand-in for the MoPub SDK's rewarded video listener (the MoPub SDK is not rebuilt).
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

public interface MoPubRewardedVideoListener
{
	void onRewardedVideoLoadSuccess(String adUnitId);

	void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode);

	void onRewardedVideoStarted(String adUnitId);

	void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode);

	void onRewardedVideoClosed(String adUnitId);

	void onRewardedVideoCompleted(String adUnitId, MoPubReward reward);
}
