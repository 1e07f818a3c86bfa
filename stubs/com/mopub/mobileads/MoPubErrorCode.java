// Stand-in for the MoPub SDK's error codes (the MoPub SDK is not rebuilt).
package com.mopub.mobileads;

public enum MoPubErrorCode
{
	NO_FILL,
	NETWORK_NO_FILL,
	ADAPTER_CONFIGURATION_ERROR,
	VIDEO_CACHE_ERROR,
	VIDEO_DOWNLOAD_ERROR,
	VIDEO_PLAYBACK_ERROR
}
