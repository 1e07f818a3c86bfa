// Stand-in for the AppLovin SDK's rewarded interstitial (ad services are not rebuilt): once the SDK
// is started, a preload brings one blank ad on the main looper; a show displays it and plays it to the
// end. Which reward the server grants is not known here, so the reward answer carries no values. The
// ad's hiding needs a person's tap and is not faked.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial
{
	private AppLovinAd mAd;

	public static AppLovinIncentivizedInterstitial create(Activity activity)
	{
		return new AppLovinIncentivizedInterstitial();
	}

	public void preload(final AppLovinAdLoadListener listener)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (AppLovinSdk.isInitialized())
				{
					mAd = new AppLovinAd()
					{
					};
					listener.adReceived(mAd);
				} else
				{
					listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
				}
			}
		});
	}

	public boolean isAdReadyToDisplay()
	{
		return mAd != null;
	}

	public void show(Activity activity, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener, AppLovinAdDisplayListener displayListener)
	{
		AppLovinAd ad = mAd;
		if (ad == null)
		{
			return;
		}
		mAd = null;
		displayListener.adDisplayed(ad);
		playbackListener.videoPlaybackBegan(ad);
		rewardListener.userRewardVerified(ad, new HashMap<String, String>());
		playbackListener.videoPlaybackEnded(ad, 100.0, true);
	}
}
