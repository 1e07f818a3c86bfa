/*
 * Bridges a Unity game to a few Android services through one shared instance, whose stored Context
 * is needed by isTablet, the Crashlytics setup and the alert dialog, so setContext has to run
 * before any of them. isTablet estimates the screen diagonal in inches from display metrics.
 * AndroidShowNativeAlertDialog builds a native dialog, and its button taps come back to Unity as
 * messages to the object "MassPack" through sendMessageToUnity.
 */
package com.fenvono.unityandroidmasspackplugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.unity3d.player.UnityPlayer;

import io.fabric.sdk.android.Fabric;

public class MassPackPlugin
{
	public static final void MASS_LOG( String _logText )
	{
		Log.d( "MassAndroid", _logText );
	}

	public MassPackPlugin()
	{
		// The constructor stores itself as the shared instance, so the most recently constructed
		// object replaces any earlier one, even if it was not created by instance().
		instance = this;
	}

	public static MassPackPlugin instance()
	{
		if ( instance == null )
		{
			instance = new MassPackPlugin();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isTablet()
	{
		boolean _result = false;
		try {
			DisplayMetrics _dm = context.getResources().getDisplayMetrics();
			// Physical width in inches is pixels divided by horizontal dots per inch, e.g. 1080 px
			// / 420 xdpi ≈ 2.57.
			float _screenWidth  = _dm.widthPixels / _dm.xdpi;
			float _screenHeight = _dm.heightPixels / _dm.ydpi;
			double _screenSize = Math.sqrt( Math.pow( _screenWidth, 2 ) + Math.pow( _screenHeight, 2 ));
			// The diagonal comes from Pythagoras: with 2.57 and 1920/420 ≈ 4.57 inches it is about
			// 5.24, below 6.0, so false. Any exception, such as a null context, also leaves false.
			_result = ( _screenSize >= 6.0 );
		}
		catch (Throwable t) {
		}

		return _result;
	}

	public void _InitializeCrashlytics()
	{
		try {
			Fabric.with(context, new Crashlytics());
		} catch ( Exception ex ) {
			MASS_LOG( "_InitializeCrashlytics Exception: " + ex.toString());
		}
	}

	public void _CrashlyticsCrash()
	{
		MASS_LOG( "_CrashlyticsCrash" );
		// Throws on purpose on the calling thread, so the crash is not caught here.
		throw new RuntimeException("This is a crash");
	}

	public static boolean isStringValid( final String _text )
	{
		return !TextUtils.isEmpty( _text );
	}
    
    public static void sendMessageToUnity( String methodName, String message )
	{
		try {
			// Exceptions from the Unity bridge are swallowed, so the caller never sees a failed
			// send.
			UnityPlayer.UnitySendMessage("MassPack", methodName, message);
		} catch ( Exception e )
		{
			// Silent
		}
	}
	
	public void NativeAlertDialogOk()
	{
		sendMessageToUnity( "NativeAlertDialogOk", "" );
	}
	
	public void NativeAlertDialogCancel()
	{
		sendMessageToUnity( "NativeAlertDialogCancel", "" );
	}

	/**
	 * One builder is reused across calls, which is why every field below is set again or cleared;
	 * otherwise the title, message or buttons from the previous dialog would carry over.
	 */
	AlertDialog.Builder alertDialogBuilder = null;

	public void AndroidShowNativeAlertDialog(
		String _title,
		String _text,
		String _buttonOkText,
		String _buttonCancelText
	)
	{
		if ( alertDialogBuilder == null )
		{
			// Built lazily with the context current at the first call; a later setContext does not
			// rebuild it.
			alertDialogBuilder = new AlertDialog.Builder( context );
		}
		
		if ( isStringValid( _title ))
		{
			alertDialogBuilder.setTitle( _title );
		} else
		{
			alertDialogBuilder.setTitle( null );
		}
				
		if ( isStringValid( _text ))
		{
			alertDialogBuilder.setMessage( _text );
		} else
		{
			alertDialogBuilder.setMessage( null );
		}
		
		alertDialogBuilder.setCancelable( true );
		
		if ( isStringValid( _buttonOkText ))
		{
			alertDialogBuilder.setPositiveButton( _buttonOkText, new DialogInterface.OnClickListener() 
			{
				public void onClick( DialogInterface dialog, int id )
				{
					NativeAlertDialogOk();
				}
			});
		} else
		{
			// Passing null clears a positive button left over from an earlier call.
			alertDialogBuilder.setPositiveButton( null, null );
		}

		if ( isStringValid( _buttonCancelText ))
		{
			alertDialogBuilder.setNegativeButton( _buttonCancelText, new DialogInterface.OnClickListener() 
			{
				public void onClick( DialogInterface dialog, int id )
				{
					NativeAlertDialogCancel();
				}
			});
		} else
		{
			alertDialogBuilder.setNegativeButton( null, null );
		}
		
		AlertDialog _alertDialog = alertDialogBuilder.create();
		_alertDialog.show();
	}
	
	private Context context;
	
	private static MassPackPlugin instance;
}
