/*
 * Test double that implements both MoPub's rewarded video listener and the custom event
 * interstitial listener. It turns each callback into a short string in events, so a test can
 * compare the whole ordered list with one assertEquals. Rewarded lines carry the ad unit id and
 * read, for example, loaded z1, while interstitial lines carry no id.
 */
package com.mopub.mobileads;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.ArrayList;
import java.util.List;

/** Writes down what MoPub's listeners hear from an adapter, one line an event. */
class Recorder implements MoPubRewardedVideoListener, CustomEventInterstitial.CustomEventInterstitialListener
{
	/**
	 * Package-visible and mutable: tests read it directly and may clear it between phases.
	 */
	final List<String> events = new ArrayList<String>();

	/** Becomes MoPub's rewarded video listener, as the app's plug-in does. */
	static Recorder rewarded()
	{
		Recorder recorder = new Recorder();
		MoPub.setRewardedVideoListener(recorder);
		return recorder;
	}

	@Override
	public void onRewardedVideoLoadSuccess(String id)
	{
		events.add("loaded " + id);
	}

	@Override
	public void onRewardedVideoLoadFailure(String id, MoPubErrorCode errorCode)
	{
		events.add("failed " + id);
	}

	@Override
	public void onRewardedVideoStarted(String id)
	{
		events.add("started " + id);
	}

	@Override
	public void onRewardedVideoPlaybackError(String id, MoPubErrorCode errorCode)
	{
		events.add("playback error " + id);
	}

	@Override
	public void onRewardedVideoClosed(String id)
	{
		events.add("closed " + id);
	}

	@Override
	public void onRewardedVideoCompleted(String id, MoPubReward reward)
	{
		// Only the amount is written, so reward z1 5 records neither the currency nor success.
		events.add("reward " + id + " " + reward.getAmount());
	}

	@Override
	public void onInterstitialLoaded()
	{
		events.add("loaded");
	}

	@Override
	public void onInterstitialFailed(MoPubErrorCode errorCode)
	{
		// The error code's string form is appended, for example failed
		// ADAPTER_CONFIGURATION_ERROR.
		events.add("failed " + errorCode);
	}

	@Override
	public void onInterstitialShown()
	{
		events.add("shown");
	}

	@Override
	public void onInterstitialClicked()
	{
		events.add("clicked");
	}

	@Override
	public void onLeaveApplication()
	{
		events.add("left");
	}

	@Override
	public void onInterstitialDismissed()
	{
		events.add("dismissed");
	}
}
