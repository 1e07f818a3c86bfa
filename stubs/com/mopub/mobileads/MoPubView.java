// Stand-in for the MoPub SDK's banner view (the MoPub SDK is not rebuilt): a load answers on the main
// looper with a plain placeholder view of the size given in the local extras, or fails for an empty
// ad unit id.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class MoPubView extends FrameLayout
{
	public interface BannerAdListener
	{
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BannerAdListener mListener;
	private Map<String, Object> mLocalExtras = new HashMap<String, Object>();
	private String mAdUnitId;

	public MoPubView(Context context)
	{
		super(context);
	}

	public void setBannerAdListener(BannerAdListener listener)
	{
		mListener = listener;
	}

	public void setLocalExtras(Map<String, Object> localExtras)
	{
		mLocalExtras = new HashMap<String, Object>(localExtras);
	}

	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}

	public String getAdUnitId()
	{
		return mAdUnitId;
	}

	public void loadAd()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener == null)
				{
					return;
				}
				if (TextUtils.isEmpty(mAdUnitId))
				{
					mListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NETWORK_NO_FILL);
					return;
				}
				removeAllViews();
				View ad = new View(getContext());
				ad.setBackgroundColor(Color.DKGRAY);
				addView(ad, new LayoutParams(size("adWidth"), size("adHeight")));
				mListener.onBannerLoaded(MoPubView.this);
			}
		});
	}

	private int size(String key)
	{
		Object value = mLocalExtras.get(key);
		return value instanceof Integer ? (Integer) value : LayoutParams.MATCH_PARENT;
	}

	public void destroy()
	{
		mHandler.removeCallbacksAndMessages(null);
		mListener = null;
		removeAllViews();
	}
}
