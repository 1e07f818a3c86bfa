// Stand-in for the Play Games sample's GameHelper (sign-in is not rebuilt): a sign-in succeeds on the
// main looper, as the service's answer would come, and tells the listener; disconnect signs out.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	public Activity mActivity;
	private final GoogleApiClient mClient = new GoogleApiClient();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GameHelperListener mListener;
	private boolean mConnecting;

	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
	}

	/**
	 * Ignored: nothing connects on start here, unlike the sample's helper.
	 */
	public void setConnectOnStart(boolean connectOnStart)
	{
	}

	public void setShowErrorDialogs(boolean show)
	{
	}

	public GoogleApiClient getApiClient()
	{
		return mClient;
	}

	public boolean isSignedIn()
	{
		return mClient.isConnected();
	}

	public boolean isConnecting()
	{
		return mConnecting;
	}

	public void disconnect()
	{
		mConnecting = false;
		mHandler.removeCallbacksAndMessages(null);
		mClient.setConnected(false);
	}

	public void beginUserInitiatedSignIn()
	{
		mConnecting = true;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mConnecting = false;
				mClient.setConnected(true);
				mListener.onSignInSucceeded();
			}
		});
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
	}
}
