// Stand-in for Fabric (crash reporting is not rebuilt): keeps the context and the kits it starts.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	private static Context sContext;
	private static Kit[] sKits = new Kit[0];

	public static Fabric with(Context context, Kit... kits)
	{
		sContext = context;
		sKits = kits;
		return new Fabric();
	}

	public static Context getContext()
	{
		return sContext;
	}

	public static <T extends Kit> T getKit(Class<T> type)
	{
		for (Kit kit : sKits)
		{
			if (type.isInstance(kit))
			{
				return type.cast(kit);
			}
		}
		return null;
	}
}
