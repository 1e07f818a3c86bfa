/*
 * Detects the InMobi classes and initializes InMobi with the app id found in server extras under
 * "PropertyID". Initialization runs again only when that id differs from the last one used, and
 * the method returns true only when it actually initialized.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.inmobi.commons.InMobi;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;

import java.util.Map;

public class InMobiShared
{
	@Nullable
	public static String mAppId;
	public static final String APP_ID_KEY = "PropertyID";
	
	/**
	 * Both InMobi classes must load; a failed lookup is caught and yields false.
	 */
	public static boolean IsAdsLibraryAvailable()
	{
		boolean result = false;
		try
		{
			Class<?> inMobiCls = Class.forName("com.inmobi.commons.InMobi");
			Class<?> imInterstitialCls = Class.forName("com.inmobi.monetization.IMInterstitial");
			if (inMobiCls != null && imInterstitialCls != null)
				result = true;
		}
		catch (Exception e)
		{
			result = false;
		}
		return result;
	}
	
	public static synchronized boolean initializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, String> serverExtras)
	{
		Preconditions.checkNotNull(launcherActivity);
		Preconditions.checkNotNull(serverExtras);

		if (!IsAdsLibraryAvailable())
		{
			MoPubLog.e("InMobi initialization failed due to missing InMobi library.");
			return false;
		}
		
		// Missing extras throw instead of returning false, unlike a missing library.
		if (!extrasAreValid(serverExtras))
		{
			throw new IllegalStateException("InMobi initialization failed due to missing extras data.");
		}
		
		final String appId = serverExtras.get(InMobiShared.APP_ID_KEY);
		// mAppId starts null, so the first valid id always initializes; a repeated id returns
		// false.
		if (!appId.equals(mAppId))
		{
			mAppId = appId;
			
			InMobi.initialize(launcherActivity, mAppId);
			return true;
		}

		return false;
	}
	
	public static boolean extrasAreValid(Map<String, String> extras)
	{
		return extras.containsKey(APP_ID_KEY);
	}
}
