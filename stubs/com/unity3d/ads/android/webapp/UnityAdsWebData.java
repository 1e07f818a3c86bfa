// Stand-in for the Unity Ads SDK's campaign data (ad services are not rebuilt): the zone manager is
// there once a fetch has completed.
package com.unity3d.ads.android.webapp;

import com.unity3d.ads.android.zone.UnityAdsZoneManager;

public class UnityAdsWebData
{
	private static UnityAdsZoneManager sZoneManager;

	public static UnityAdsZoneManager getZoneManager()
	{
		return sZoneManager;
	}

	public static void setZoneManager(UnityAdsZoneManager zoneManager)
	{
		sZoneManager = zoneManager;
	}
}
