// Stand-in for the Unity Ads SDK's zone (ad services are not rebuilt).
package com.unity3d.ads.android.zone;

public class UnityAdsZone
{
}
