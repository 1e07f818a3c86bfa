// Stand-in for the InMobi SDK's entry point (ad services are not rebuilt).
package com.inmobi.commons;

import android.app.Activity;

public class InMobi
{
	public static void initialize(Activity activity, String propertyId)
	{
	}
}
