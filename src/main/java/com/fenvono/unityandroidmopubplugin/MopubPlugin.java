/*
 * Connects Unity to the MoPub ad SDK for banners, interstitials and rewarded videos, and reports
 * outcomes to the Unity object "MoPubManager" as plain ids or JSON strings. The class is itself
 * the listener for all three ad kinds, so SDK callbacks come back here and are turned into Unity
 * method names. One shared instance holds the Context, which is cast to Activity, one banner view
 * with its layouts, a map of interstitials by ad unit id, and the ids of the interstitial or
 * rewarded video marked as showing. Those ids are set by show requests and show callbacks and
 * cleared on close or failure; if one is still set when _moPubOnResume runs, HackMopubResume
 * reports that ad to Unity as closed.
 */
package com.fenvono.unityandroidmopubplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.util.Json;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubView;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class MopubPlugin implements	MoPubInterstitial.InterstitialAdListener,
									MoPubView.BannerAdListener,
									MoPubRewardedVideoListener
{
	/**
	 * Box sized to the banner; it sits inside adContainer and holds the MoPubView.
	 */
	private RelativeLayout adParentLayout;
	/**
	 * Layout rules of the last created banner, kept so _moPubShowBanner can re-add the views in
	 * the same place.
	 */
	private RelativeLayout.LayoutParams adParentParams;
	private RelativeLayout.LayoutParams adParams;
	/**
	 * Full-screen layout added to the activity once and reused by later banners.
	 */
	private RelativeLayout adContainer;

	/**
	 * Has an empty body, so the log calls in this class produce no output.
	 */
	public static final void MASS_LOG( String _logText )
	{
	}

	public MopubPlugin()
	{
		instance = this;
	}

	public static MopubPlugin instance()
	{
		if ( instance == null )
		{
			instance = new MopubPlugin();
		}
		return instance;
	}

	public void setContext(Context _context)
	{
		context = _context;
	}

	public static boolean isStringValid( final String _text )
	{
		return !TextUtils.isEmpty( _text );
	}

	/**
	 * Holds one MoPubInterstitial per ad unit id, created on demand by GetMoPubInterstitialById
	 * and destroyed only in _moPubOnDestroy.
	 */
	Map<String, MoPubInterstitial> interstitialMap_ = new HashMap<String, MoPubInterstitial>();
	/**
	 * Null or empty means no interstitial is marked as showing.
	 */
	String showingInterstitialId_;
	String showingRewardedVideoId_;

	boolean isInterstitialShowing()
	{
		return isStringValid( showingInterstitialId_ );
	}

	void StartInterstitialShowing( String id )
	{
		showingInterstitialId_ = id;
	}

	void StopInterstitialShowing()
	{
		// Cleared to an empty string; isStringValid treats empty and null alike, so both read as
		// not showing.
		showingInterstitialId_ = "";
	}

	boolean isRewardedVideoShowing()
	{
		return isStringValid( showingRewardedVideoId_ );
	}

	void StartRewardedVideoShowing( String id )
	{
		showingRewardedVideoId_ = id;
	}

	void StopRewardedVideoShowing()
	{
		showingRewardedVideoId_ = "";
	}

	// On resume, reports an ad still marked as showing to Unity as closed.
	void HackMopubResume()
	{
		// The interstitial is checked first; if both ids are set, only the interstitial is
		// reported, and both ids are cleared either way.
		if ( isInterstitialShowing() )
		{
			MASS_LOG( "HackMopubResume showingInterstitialId_: " + showingInterstitialId_ );
			// If the id is no longer in the map, for example after _moPubOnDestroy cleared it,
			// this creates and caches a new interstitial just to report its dismissal.
			MoPubInterstitial _interstitial = this.GetMoPubInterstitialById( showingInterstitialId_ );
			StopInterstitialShowing();
			StopRewardedVideoShowing();
			// The ids are already cleared, so the dismiss handler's own clearing changes nothing;
			// it still sends interstitialDidDismiss with the id.
			this.onInterstitialDismissed( _interstitial );
		} else
		if ( isRewardedVideoShowing() )
		{
			MASS_LOG( "HackMopubResume showingRewardedVideoId_: " + showingRewardedVideoId_ );
			// The id is copied before clearing because onRewardedVideoClosed needs it for the
			// Unity message.
			String _showingRewardedVideoId = showingRewardedVideoId_;
			StopInterstitialShowing();
			StopRewardedVideoShowing();
			this.onRewardedVideoClosed( _showingRewardedVideoId );
		}
	}

	public MoPubInterstitial GetMoPubInterstitialById( String adUnitId )
	{
		boolean _isInterstitialAvailable = interstitialMap_.containsKey( adUnitId );
		MoPubInterstitial _interstitial = null;
		// A key that maps to null also falls through to creation below, replacing the null entry.
		if ( _isInterstitialAvailable )
		{
			_interstitial = interstitialMap_.get( adUnitId );
		}
		if ( _interstitial == null )
		{
			// Needs context to be an Activity; any other Context fails the cast with a
			// ClassCastException.
			_interstitial = new MoPubInterstitial( (Activity)context, adUnitId );
			_interstitial.setInterstitialAdListener( this );
			interstitialMap_.put( adUnitId, _interstitial );
		}
		return _interstitial;
	}
	
	public void _moPubOnCreate()
	{
	}

	public void _moPubOnStart()
	{
	}

	public void _moPubOnPause()
	{
	}

	public void _moPubOnResume()
	{
		HackMopubResume();
	}

	public void onRestart()
	{
	}

	public void onStop()
	{
	}

	public void _moPubOnDestroy()
	{
		// Destroys each cached interstitial and then empties the map so later lookups build fresh
		// ones; the banner is torn down too.
		for ( MoPubInterstitial _interstitial : interstitialMap_.values() )
		{
			_interstitial.destroy();
		}
		interstitialMap_.clear();
		_moPubDestroyBanner();
	}

	public void _moPubOnBackPressed()
	{
		Activity _activity = (Activity)context;
		MoPub.onBackPressed( _activity );
	}

	public static float asFloatPixels( float _dp, Context _context )
	{
		Resources r = _context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();
		// Converts dp to pixels by screen density, e.g. 50 dp at density 2.0 gives 100.0 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _dp, metrics );
		return px;
	}

	public static int asIntPixels( float _dp, Context _context )
	{
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 62.5
		// becomes 63.
		return (int)( asFloatPixels( _dp, _context )  + 0.5f );
	}

	/**
	 * Returns the banner width as a fraction of screen width. Full-width types return 1 because
	 * _moPubCreateBanner stretches them to the screen; e.g. 300 dp at density 2 is 600 px, and on
	 * a 1080 px screen that gives about 0.556. Unknown types return 0.
	 */
	public float _moPubGetBannerViewportWidth( int _bannerType  )
	{
		float _result = 0;

		switch ( _bannerType )
		{
		case MoPubBannerType_Size320x50:
		case MoPubBannerType_Size728x90:
			_result = 1;
			break;

		case MoPubBannerType_Size300x250:
		{
			int width = asIntPixels( 300, context );
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			_result = (float)width / (float)screenWidth;
		}
		break;

		case MoPubBannerType_Size160x600:
		{
			int width = asIntPixels( 160, context );
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			_result = (float)width / (float)screenWidth;
		}
		break;
		}

		return _result;
	}


	/**
	 * Returns the banner height as a fraction of screen height, e.g. 50 dp at density 3 is 150 px,
	 * which over 1920 px gives about 0.078. Unknown types return 0.
	 */
	public float _moPubGetBannerViewportHeight( int _bannerType  )
	{
		float _result = 0;

		switch ( _bannerType )
		{
		case MoPubBannerType_Size320x50:
		{
			int height = asIntPixels( 50, context );
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			_result =  (float)height / (float)screenHeight;
		}
		break;

		case MoPubBannerType_Size300x250:
		{
			int height = asIntPixels( 250, context );
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			_result = (float)height / (float)screenHeight;
		}
		break;

		case MoPubBannerType_Size728x90:
		{
			int height = asIntPixels( 90, context );
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			_result = (float)height / (float)screenHeight;
		}
		break;

		case MoPubBannerType_Size160x600:
		{
			int height = asIntPixels( 600, context );
			int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			_result = (float)height / (float)screenHeight;
		}
		break;
		}

		return _result;
	}


	private MoPubView mAdView;

	/**
	 * Creates the banner view once and reuses it; each call rebuilds the size and position rules,
	 * re-attaches the views and loads an ad for the given unit id. An unknown type leaves width
	 * and height at 0, and an unknown position adds no alignment rules.
	 */
	public void _moPubCreateBanner( int _bannerType, int _adPosition, String _adUnitId )
	{
		final Activity _activity = (Activity)context;

		if ( adContainer == null )
		{
			adContainer = new RelativeLayout( context );
			// Layered over the activity's existing content, filling the whole window.
			_activity.addContentView( adContainer, new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ));
		}

		if ( adParentLayout == null )
		{
			adParentLayout = new RelativeLayout( context );
		}

		int _screenWidth = _activity.getResources().getDisplayMetrics().widthPixels;
		int _screenHeight = _activity.getResources().getDisplayMetrics().heightPixels;
		int _width = 0;
		int _height = 0;

		switch ( _bannerType )
		{
		case MoPubBannerType_Size320x50:
			// The 320x50 and 728x90 types stretch across the full screen width; only their height
			// is converted from dp.
			_width = _screenWidth;
			_height = asIntPixels( 50, context );
			break;
		case MoPubBannerType_Size300x250:
			_width = asIntPixels( 300, context );
			_height = asIntPixels( 250, context );
			break;
		case MoPubBannerType_Size728x90:
			_width = _screenWidth;
			_height = asIntPixels( 90, context );
			break;
		case MoPubBannerType_Size160x600:
			_width = asIntPixels( 160, context );
			_height = asIntPixels( 600, context );
			break;
		}

		adParentParams = new RelativeLayout.LayoutParams( _width, _height );
		adParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );

		switch ( _adPosition )
		{
		case MoPubAdPosition_TopLeft:
			// The same rules go on both levels: the box within the container, and the banner
			// within the box.
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 1 );
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, 1 );
			break;
		case MoPubAdPosition_TopCenter:
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 1 );
			adParentParams.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 1 );
			adParams.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
			break;
		case MoPubAdPosition_TopRight:
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 1 );
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_TOP, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, 1 );
			break;
		case MoPubAdPosition_Centered:
			adParentParams.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
			adParentParams.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
			adParams.addRule( RelativeLayout.CENTER_VERTICAL, 1 );
			adParams.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
			break;
		case MoPubAdPosition_BottomLeft:
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT, 1 );
			break;
		case MoPubAdPosition_BottomCenter:
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			adParentParams.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			adParams.addRule( RelativeLayout.CENTER_HORIZONTAL, 1 );
			break;
		case MoPubAdPosition_BottomRight:
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			adParentParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM, 1 );
			adParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT, 1 );
			break;
		}

		if ( mAdView == null )
		{
			mAdView = new MoPubView( _activity );
		}

		// Detaching first is needed because addView throws if a child still has a parent, which it
		// would on a second call.
		adParentLayout.removeAllViews();
		adContainer.removeAllViews();

		adContainer.addView( adParentLayout, adParentParams );
		adParentLayout.addView( mAdView, adParams );
		mAdView.setBannerAdListener( this );

		// The banner type and its pixel size are attached to the view under the keys defined at
		// the end of the class.
		Map<String, Object> mLocalExtras = new HashMap<String, Object>();
		mLocalExtras.put( SIZE_KEY, _bannerType );
		mLocalExtras.put( AD_WIDTH_KEY, _width );
		mLocalExtras.put( AD_HEIGHT_KEY, _height );
		mAdView.setLocalExtras( mLocalExtras );

		mAdView.setAdUnitId( _adUnitId );
		mAdView.loadAd();
	}

	public void _moPubDestroyBanner()
	{
		if ( mAdView != null )
		{
			// Detaches the views before destroying; the container layouts are kept, so a later
			// create reuses them.
			adParentLayout.removeAllViews();
			adContainer.removeAllViews();
			mAdView.destroy();
			mAdView = null;
		}
	}

	/**
	 * Hiding only detaches the views and keeps the banner alive; showing re-adds them with the
	 * params stored by the last create. Does nothing if no banner exists.
	 */
	public void _moPubShowBanner( boolean _show  )
	{
		if ( mAdView != null )
		{
			if ( _show )
			{
				adParentLayout.removeAllViews();
				adContainer.removeAllViews();

				adContainer.addView( adParentLayout, adParentParams );
				adParentLayout.addView( mAdView, adParams );
			} else
			{
				adParentLayout.removeAllViews();
				adContainer.removeAllViews();
			}
		}
	}

	public void _moPubRequestInterstitialAd( String adUnitId, String _json  )
	{
		// Uses the cached interstitial for this id, creating it if needed; the result comes back
		// through onInterstitialLoaded or onInterstitialFailed.
		MoPubInterstitial _interstitial = this.GetMoPubInterstitialById( adUnitId );
		_interstitial.load();
	}

	public void _moPubShowInterstitialAd( String adUnitId )
	{
		// Marks the ad as showing before checking readiness, so the failure paths below find a
		// matching id and clear it.
		StartInterstitialShowing( adUnitId );

		MoPubInterstitial _interstitial = this.GetMoPubInterstitialById( adUnitId );
		if ( _interstitial.isReady() )
		{
			if ( !_interstitial.show() )
			{
				// A false return from show() is reported as VIDEO_CACHE_ERROR and a not-ready ad
				// as NO_FILL; both reach Unity as interstitialDidFailToLoadAd.
				this.onInterstitialFailed( _interstitial, MoPubErrorCode.VIDEO_CACHE_ERROR );
			}
		} else
		{
			this.onInterstitialFailed( _interstitial, MoPubErrorCode.NO_FILL );
		}
	}

	public static void sendMessageToUnity( String _methodName, String _message )
	{
		try {
			UnityPlayer.UnitySendMessage("MoPubManager", _methodName, _message);
		} catch ( Exception e )
		{
		}
	}

	@Override
	public void onInterstitialClicked( MoPubInterstitial _interstitial )
	{
	}

	@Override
	public void onInterstitialDismissed( MoPubInterstitial _interstitial )
	{
		MASS_LOG( "onInterstitialDismissed adUnitId: " + _interstitial.mAdUnitId );

		// Both ids are cleared, so any rewarded video mark is dropped as well.
		StopInterstitialShowing();
		StopRewardedVideoShowing();
		sendMessageToUnity( "interstitialDidDismiss", _interstitial.mAdUnitId );
	}

	@Override
	public void onInterstitialFailed(
		MoPubInterstitial _interstitial,
		MoPubErrorCode errorCode )
	{
		MASS_LOG( "onInterstitialFailed adUnitId: " + _interstitial.mAdUnitId + " error: " + errorCode );

		// Clears the mark only when the failing ad is the one marked showing, so a failed load of
		// another unit leaves it in place.
		if ( isInterstitialShowing() && showingInterstitialId_.equals( _interstitial.mAdUnitId ))
		{
			StopInterstitialShowing();
		}
		sendMessageToUnity( "interstitialDidFailToLoadAd", _interstitial.mAdUnitId );
	}

	@Override
	public void onInterstitialLoaded( MoPubInterstitial _interstitial )
	{
		MASS_LOG( "onInterstitialLoaded adUnitId: " + _interstitial.mAdUnitId );
		sendMessageToUnity( "interstitialDidLoadAd", _interstitial.mAdUnitId );
	}

	@Override
	public void onInterstitialShown( MoPubInterstitial _interstitial )
	{
		MASS_LOG( "onInterstitialShown adUnitId: " + _interstitial.mAdUnitId );

		// Marks the ad again from the SDK side, which also covers shows not started through
		// _moPubShowInterstitialAd.
		StartInterstitialShowing( _interstitial.mAdUnitId );
	}

	@Override
	public void onBannerClicked( MoPubView _banner )
	{
	}

	@Override
	public void onBannerCollapsed( MoPubView _banner )
	{
	}

	@Override
	public void onBannerExpanded( MoPubView _banner )
	{
	}

	@Override
	public void onBannerFailed(
		MoPubView _view,
		MoPubErrorCode _error )
	{
		// Only the ad unit id reaches Unity; the error code is dropped.
		sendMessageToUnity( "adViewDidFailToLoadAd", _view.getAdUnitId() );
	}

	@SuppressLint("NewApi")
	@Override
	public void onBannerLoaded( final MoPubView _banner )
	{
		final Activity _activity = (Activity)context;

		// Runs after layout so the banner's position and size are known.
		_banner.post(new Runnable() {
			@Override
			public void run() {
				float _screenWidth = _activity.getResources().getDisplayMetrics().widthPixels;
				float _screenHeight = _activity.getResources().getDisplayMetrics().heightPixels;
				// Position and size are fractions of the screen, taken from the parent box and not
				// the banner view, e.g. a box at y = 1770 on a 1920 px screen gives about 0.92.
				float x = adParentLayout.getX() / _screenWidth;
				float y = adParentLayout.getY() / _screenHeight;
				float width = adParentLayout.getWidth() / _screenWidth;
				float height = adParentLayout.getHeight() / _screenHeight;

				Map<String, String> map = new HashMap<String, String>();
				map.put( "adUnitId", _banner.getAdUnitId() );
				// Numbers are turned into strings by concatenation, so the JSON carries them as
				// string values.
				map.put( "x", "" + x );
				map.put( "y", "" + y );
				map.put( "width", "" + width );
				map.put( "height", "" + height );
				String json = Json.mapToJsonString( map );

				MASS_LOG( "adViewDidLoadAd json: " + json );
				sendMessageToUnity( "adViewDidLoadAd", json );
			}
		});
	}

	public void _moPubInitializeRewardedVideo()
	{
		MASS_LOG( "_moPubInitializeRewardedVideo" );

		Activity _activity = (Activity)context;
		MoPub.initializeRewardedVideo( _activity );
		// Registers this object as the rewarded video listener, so all rewarded callbacks below
		// arrive here.
		MoPub.setRewardedVideoListener( this );
	}

	public void _moPubRequestRewardedVideo( String adUnitId, String _json )
	{
		MASS_LOG( "_moPubRequestRewardedVideo adUnitId: " + adUnitId + " json: " + _json );

		// The request always passes null mediation settings; _json is only logged.
		MediationSettings mediationSettings = null;

		MoPub.loadRewardedVideo( adUnitId, mediationSettings );
	}

	public void _moPubShowRewardedVideo( String adUnitId )
	{
		// Marked before asking the SDK, so the resume hook can report a close even if no SDK
		// callback arrives.
		StartRewardedVideoShowing( adUnitId );

		MASS_LOG( "_moPubShowRewardedVideo adUnitId: " + adUnitId );

		MoPub.showRewardedVideo( adUnitId );
	}

	@Override
	public void onRewardedVideoClosed( String adUnitId )
	{
		StopInterstitialShowing();
		StopRewardedVideoShowing();

		MASS_LOG( "onRewardedVideoClosed adUnitId: " + adUnitId );
		sendMessageToUnity( "onRewardedVideoClosed", adUnitId );
	}

	@Override
	public void onRewardedVideoCompleted(String adUnitId, MoPubReward _reward)
	{
		// Only successful rewards are sent to Unity, with the label as currencyType and the amount
		// as a decimal string.
		if ( _reward.isSuccessful() )
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put( "adUnitId", adUnitId );
			map.put( "currencyType", _reward.getLabel() );
			map.put( "amount", "" + _reward.getAmount() );
			String json = Json.mapToJsonString( map );

			MASS_LOG( "onRewardedVideoReceivedReward json: " + json );
			sendMessageToUnity( "onRewardedVideoReceivedReward", json );
		}
	}

	@Override
	public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode)
	{
		// As with interstitials, clears the mark only when the failing id is the one marked
		// showing.
		if ( isRewardedVideoShowing() && showingRewardedVideoId_.equals( adUnitId ))
		{
			StopRewardedVideoShowing();
		}

		MASS_LOG( "onRewardedVideoLoadFailure adUnitId: " + adUnitId + " errorCode: " + errorCode.toString() );

		sendMessageToUnity( "onRewardedVideoFailed", adUnitId );
	}

	@Override
	public void onRewardedVideoLoadSuccess(String adUnitId)
	{
		MASS_LOG( "onRewardedVideoLoadSuccess adUnitId: " + adUnitId );

		sendMessageToUnity( "onRewardedVideoLoaded", adUnitId );
	}

	@Override
	public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode)
	{
		// Cleared unconditionally, unlike on load failure.
		StopRewardedVideoShowing();

		MASS_LOG( "onRewardedVideoPlaybackError adUnitId: " + adUnitId + " errorCode: " + errorCode.toString() );
		sendMessageToUnity( "onRewardedVideoFailedToPlay", adUnitId );
	}

	@Override
	public void onRewardedVideoStarted(String adUnitId)
	{
		// Marks the video from the SDK side too, which covers shows not started through
		// _moPubShowRewardedVideo.
		StartRewardedVideoShowing( adUnitId );

		MASS_LOG( "onRewardedVideoStarted adUnitId: " + adUnitId );
		sendMessageToUnity( "onRewardedVideoShown", adUnitId );
	}

	/**
	 * Banner type codes compared in the size switches; any other value gives a zero size or a zero
	 * fraction.
	 */
	public static final int MoPubBannerType_Size320x50 = 0;
	public static final int MoPubBannerType_Size300x250 = 1;
	public static final int MoPubBannerType_Size728x90 = 2;
	public static final int MoPubBannerType_Size160x600 = 3;

	/**
	 * Position codes compared in _moPubCreateBanner; any other value adds no alignment rules.
	 */
	public static final int MoPubAdPosition_TopLeft = 0;
	public static final int MoPubAdPosition_TopCenter = 1;
	public static final int MoPubAdPosition_TopRight = 2;
	public static final int MoPubAdPosition_Centered = 3;
	public static final int MoPubAdPosition_BottomLeft = 4;
	public static final int MoPubAdPosition_BottomCenter = 5;
	public static final int MoPubAdPosition_BottomRight = 6;

	/**
	 * Keys under which the banner type and its pixel width and height are put into the view's
	 * local extras.
	 */
	public static final String SIZE_KEY = "size";
	public static final String AD_WIDTH_KEY = "adWidth";
	public static final String AD_HEIGHT_KEY = "adHeight";

	/**
	 * Set by setContext; every method that casts it to Activity requires an Activity here.
	 */
	private Context context;

	private static MopubPlugin instance;
}
