// Stand-in for the AppLovin SDK's load listener (ad services are not rebuilt).
package com.applovin.sdk;

public interface AppLovinAdLoadListener
{
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
