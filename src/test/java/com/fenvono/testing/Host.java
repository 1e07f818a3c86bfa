package com.fenvono.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;

/** What the device and Android do around the plug-ins, that Robolectric leaves to the caller. */
public final class Host
{
	/** Puts Google Play services on the device. */
	public static void installPlayServices(Context context)
	{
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
			if (looper != Looper.getMainLooper())
			{
				shadowOf(looper).idle();
			}
		}
	}
}
