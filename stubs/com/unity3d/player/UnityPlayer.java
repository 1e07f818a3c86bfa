// Stand-in for the Unity engine's player (the engine is not rebuilt): UnitySendMessage prints the
// message that the game's script would receive.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		System.out.println("UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}
