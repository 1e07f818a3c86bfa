// Stand-in for the MoPub SDK's log (not served): writes to android.util.Log.
package com.mopub.common.logging;

import android.util.Log;

public class MoPubLog
{
	private static final String TAG = "MoPub";

	public static void d(String message)
	{
		Log.d(TAG, message);
	}

	public static void e(String message)
	{
		Log.e(TAG, message);
	}

	public static void e(String message, Throwable throwable)
	{
		Log.e(TAG, message, throwable);
	}
}
