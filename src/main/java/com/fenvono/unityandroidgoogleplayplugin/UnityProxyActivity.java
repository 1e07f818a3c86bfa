/*
 * Hosts one plugin action, named by the "type" extra, on its own activity. onCreate registers a
 * receiver for ACTION_FINISH plus the type, then hands itself to the plugin through
 * startTypeAction. The plugin closes it by sending that broadcast, and onDestroy unregisters the
 * receiver and calls stopTypeAction. Activity results received here are forwarded to the plugin.
 */
package com.fenvono.unityandroidgoogleplayplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class UnityProxyActivity extends Activity
{
	String type;
	private BroadcastReceiver broadcastReceiver;
	static final String ACTION_FINISH = "com.fenvono.unityandroidgoogleplayplugin.UnityProxyActivity.ACTION_FINISH";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		GooglePlayPlugin.MASS_LOG("UnityProxyActivity onCreate");
		super.onCreate(savedInstanceState);
		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Ignores a finish broadcast that arrives while the activity is already closing.
				if (!isFinishing())
				{
					finish();
				}
			}
		};
		type = getIntent().getStringExtra("type");
		// The filter includes the type, so only the matching stopProxyActivity broadcast closes
		// this activity.
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_FINISH + type));
		GooglePlayPlugin.instance().startTypeAction(type, this);
	}
	
	@Override
	protected void onDestroy()
	{
		String _type = type;
		GooglePlayPlugin.MASS_LOG("UnityProxyActivity onDestroy");
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
		if (GooglePlayPlugin.instance() != null)
			GooglePlayPlugin.instance().stopTypeAction(_type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		GooglePlayPlugin.MASS_LOG("UnityProxyActivity onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
		if (GooglePlayPlugin.instance().handleActivityResult(type, requestCode, resultCode, data))
		{
			return;
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
