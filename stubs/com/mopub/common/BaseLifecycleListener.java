// Stand-in for the MoPub SDK's empty lifecycle listener (the MoPub SDK is not rebuilt).
package com.mopub.common;

import android.app.Activity;

public class BaseLifecycleListener implements LifecycleListener
{
	@Override
	public void onCreate(Activity activity)
	{
	}

	@Override
	public void onResume(Activity activity)
	{
	}

	@Override
	public void onBackPressed(Activity activity)
	{
	}
}
