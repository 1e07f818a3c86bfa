// Stand-in for the MoPub SDK's lifecycle listener (the MoPub SDK is not rebuilt).
package com.mopub.common;

import android.app.Activity;

public interface LifecycleListener
{
	void onCreate(Activity activity);

	void onResume(Activity activity);

	void onBackPressed(Activity activity);
}
