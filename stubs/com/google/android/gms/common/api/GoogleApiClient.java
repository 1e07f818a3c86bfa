// Stand-in for Google Play services' GoogleApiClient (not served; sign-in is not rebuilt): connected
// while GameHelper's sign-in holds.
package com.google.android.gms.common.api;

public class GoogleApiClient
{
	private boolean mConnected;

	public boolean isConnected()
	{
		return mConnected;
	}

	public void setConnected(boolean connected)
	{
		mConnected = connected;
	}
}
