// Stand-in for the MoPub SDK's lifecycle manager (the MoPub SDK is not rebuilt): hands the
// application's activity creations and resumes, and MoPub's back presses, to its listeners.
package com.mopub.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.Set;

public class MoPubLifecycleManager implements Application.ActivityLifecycleCallbacks
{
	private static MoPubLifecycleManager sInstance;
	private final Set<LifecycleListener> mListeners = new LinkedHashSet<LifecycleListener>();

	public static synchronized MoPubLifecycleManager getInstance(Activity activity)
	{
		if (sInstance == null)
		{
			sInstance = new MoPubLifecycleManager();
			activity.getApplication().registerActivityLifecycleCallbacks(sInstance);
		}
		return sInstance;
	}

	public void addLifecycleListener(LifecycleListener listener)
	{
		if (listener != null)
		{
			mListeners.add(listener);
		}
	}

	void onBackPressed(Activity activity)
	{
		for (LifecycleListener listener : mListeners)
		{
			listener.onBackPressed(activity);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
		for (LifecycleListener listener : mListeners)
		{
			listener.onCreate(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		for (LifecycleListener listener : mListeners)
		{
			listener.onResume(activity);
		}
	}

	/**
	 * Starts, pauses, stops, state saves and destroys reach no listener in this stub. MoPub's
	 * lifecycle listeners also have callbacks for starts, pauses, stops and destroys.
	 */
	@Override
	public void onActivityStarted(Activity activity)
	{
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
