// Stand-in for the Amazon Mobile Ads SDK's registration (ad services are not rebuilt): keeps the
// app key that loads are made under.
package com.amazon.device.ads;

public class AdRegistration
{
	static String sAppKey;

	public static void setAppKey(String appKey)
	{
		sAppKey = appKey;
	}
}
