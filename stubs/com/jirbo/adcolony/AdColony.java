// Stand-in for the AdColony SDK (ad services are not rebuilt): a blank video is ready in every zone
// given to configure; its listeners hear the ads' availability and rewards until they are removed.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony
{
	static final Set<String> sZones = new HashSet<String>();
	static final List<AdColonyV4VCListener> sRewardListeners = new ArrayList<AdColonyV4VCListener>();

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
	{
		sZones.clear();
		sZones.addAll(Arrays.asList(zoneIds));
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		sRewardListeners.add(listener);
	}

	public static void removeV4VCListener(AdColonyV4VCListener listener)
	{
		sRewardListeners.remove(listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		// Availability is told once, as a listener is added, so no listener is kept to remove.
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		for (String zoneId : sZones)
		{
			listener.onAdColonyAdAvailabilityChange(true, zoneId);
		}
	}
}
