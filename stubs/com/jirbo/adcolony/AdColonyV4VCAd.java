// Stand-in for the AdColony SDK's rewarded video ad (ad services are not rebuilt): ready when its
// zone was configured; a show reports the start and the reward, whose amount only AdColony's server
// knows (0 here). The ad's close needs a person's tap and is not faked.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
	private final String mZoneId;
	private AdColonyAdListener mListener;

	public AdColonyV4VCAd(String zoneId)
	{
		mZoneId = zoneId;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}

	public boolean isReady()
	{
		return AdColony.sZones.contains(mZoneId);
	}

	public void show()
	{
		if (!isReady())
		{
			return;
		}
		if (mListener != null)
		{
			mListener.onAdColonyAdStarted(this);
		}
		for (AdColonyV4VCListener listener : AdColony.sRewardListeners)
		{
			listener.onAdColonyV4VCReward(new AdColonyV4VCReward(true, 0));
		}
	}
}
