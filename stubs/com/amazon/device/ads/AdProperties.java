// Stand-in for the Amazon Mobile Ads SDK's ad properties (ad services are not rebuilt).
package com.amazon.device.ads;

public class AdProperties
{
}
