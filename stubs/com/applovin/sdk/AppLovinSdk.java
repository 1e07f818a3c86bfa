// Stand-in for the AppLovin SDK's entry point (ad services are not rebuilt).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk
{
	public static final int NO_FILL = 204;
	static boolean sInitialized;

	public static void initializeSdk(Context context)
	{
		sInitialized = true;
	}

	public static boolean isInitialized()
	{
		return sInitialized;
	}
}
