// Stand-in for the InMobi SDK's interstitial (ad services are not rebuilt): present so that the
// library counts as available; the project does not call it.
package com.inmobi.monetization;

public class IMInterstitial
{
}
