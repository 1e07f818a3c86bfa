package com.fenvono.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

/** What the device and Android do around the plug-ins, that Robolectric leaves to the caller. */
public final class Host
{
	/** Puts Google Play services on the device. */
	public static void installPlayServices(Context context)
	{
		// Only the package has to exist for availability checks to see Play services.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.gms";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/** Runs what is queued on every looper but the main one, such as an IntentService's work. */
	public static void idleBackgroundLoopers()
	{
		for (Looper looper : ShadowLooper.getAllLoopers())
		{
			// The main looper is left for callers, which idle it at their own points.
			if (looper != Looper.getMainLooper())
			{
				shadowOf(looper).idle();
			}
		}
	}

	/** A person's tap at the centre of a view: the activity gets a down and an up. */
	public static void tap(Activity activity, View view)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Centre in window coordinates: a 320x50 view at (0, 100) is tapped at (160, 125).
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 50 ms after down at the same point reads as a tap. The view posts its click, so the
		// main looper is idled.
		activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
