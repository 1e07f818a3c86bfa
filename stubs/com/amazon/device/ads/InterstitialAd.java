// Stand-in for the Amazon Mobile Ads SDK's interstitial (ad services are not rebuilt): one blank ad
// is ready for any non-empty app key; a load answers on the main looper, a show expands the ad. Its
// dismissal needs a person's tap and is not faked.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad
{
	private AdListener mListener;
	private boolean mReady;

	public InterstitialAd(Activity activity)
	{
	}

	public void setListener(AdListener listener)
	{
		mListener = listener;
	}

	public boolean loadAd()
	{
		final String appKey = AdRegistration.sAppKey;
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				mReady = !TextUtils.isEmpty(appKey);
				if (mListener == null)
				{
					return;
				}
				if (mReady)
				{
					mListener.onAdLoaded(InterstitialAd.this, new AdProperties());
				} else
				{
					mListener.onAdFailedToLoad(InterstitialAd.this, new AdError("No app key"));
				}
			}
		});
		return true;
	}

	public boolean showAd()
	{
		if (!mReady)
		{
			return false;
		}
		mReady = false;
		if (mListener != null)
		{
			mListener.onAdExpanded(this);
		}
		return true;
	}
}
