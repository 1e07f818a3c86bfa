// Stand-in for the MoPub SDK's mediation settings marker (the MoPub SDK is not rebuilt).
package com.mopub.common;

public interface MediationSettings
{
}
