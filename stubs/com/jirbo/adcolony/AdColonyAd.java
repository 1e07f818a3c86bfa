// Stand-in for the AdColony SDK's ad base class (ad services are not rebuilt).
package com.jirbo.adcolony;

public abstract class AdColonyAd
{
}
