// Stand-in for the MoPub SDK's interstitial (the MoPub SDK is not rebuilt): the network has one
// blank ad ready for any non-empty ad unit id; a load answers on the main looper, a show reports the
// ad as shown. Its dismissal needs a person's tap and is not faked. A destroyed one reports nothing.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MoPubInterstitial
{
	public interface InterstitialAdListener
	{
		void onInterstitialLoaded(MoPubInterstitial interstitial);

		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

		void onInterstitialShown(MoPubInterstitial interstitial);

		void onInterstitialClicked(MoPubInterstitial interstitial);

		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	public String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mReady;

	/**
	 * The activity is ignored in this stub, unlike MoPub's interstitial, which keeps it to show
	 * the ad.
	 */
	public MoPubInterstitial(Activity activity, String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener)
	{
		mListener = listener;
	}

	public void load()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				mReady = !TextUtils.isEmpty(mAdUnitId);
				if (mListener == null)
				{
					return;
				}
				if (mReady)
				{
					mListener.onInterstitialLoaded(MoPubInterstitial.this);
				} else
				{
					mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
				}
			}
		});
	}

	public void destroy()
	{
		mListener = null;
		mReady = false;
	}

	public boolean isReady()
	{
		return mReady;
	}

	public boolean show()
	{
		if (!mReady)
		{
			return false;
		}
		mReady = false;
		if (mListener != null)
		{
			mListener.onInterstitialShown(this);
		}
		return true;
	}
}
