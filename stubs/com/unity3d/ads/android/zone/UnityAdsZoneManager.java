// Stand-in for the Unity Ads SDK's zone manager (ad services are not rebuilt): after a fetch every
// non-empty zone id holds one blank video.
package com.unity3d.ads.android.zone;

import android.text.TextUtils;

public class UnityAdsZoneManager
{
	public UnityAdsZone getZone(String zoneId)
	{
		return TextUtils.isEmpty(zoneId) ? null : new UnityAdsZone();
	}
}
