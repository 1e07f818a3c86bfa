/*
 * Connects a Unity game to Google Play Games sign-in, achievements and leaderboards, and reports
 * results back to the Unity object GooglePlayManager through UnitySendMessage. A caller sets the
 * context and then calls Init, which checks that Play services exist and builds a GameHelper with
 * this object as its listener. Sign-in runs inside UnityProxyActivity: the plugin starts it, the
 * proxy calls startTypeAction, and the sign-in callbacks close it by broadcast.
 * requestLaunchDashboardId_ carries a pending achievements or leaderboard screen across a forced
 * re-sign-in, so onSignInSucceeded can open that screen afterwards.
 */
package com.fenvono.unityandroidgoogleplayplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

public class GooglePlayPlugin implements GameHelper.GameHelperListener
{
	private static GooglePlayPlugin instance;
	/**
	 * Lazily creates the shared object. The constructor also assigns instance, so the most
	 * recently constructed plugin is the one UnityProxyActivity reaches.
	 */
	public static GooglePlayPlugin instance()
	{
		if(instance == null)
		{
			instance = new GooglePlayPlugin();
		}
		return instance;
	}
	private Context context;
	/**
	 * The context must be an Activity and must be set before Init. The availability check reads
	 * it, and getGameHelper and stopTypeAction cast it to Activity.
	 */
	public void setContext(Context _context)
	{
		context = _context;
	}
	
    public GameHelper mHelper;
    private boolean bIsGooglePlayAvailable_;
    /**
     * Holds REQUEST_NONE unless a dashboard launch failed and is waiting for sign-in to finish;
     * onSignInSucceeded and onSignInFailed both reset it.
     */
    int requestLaunchDashboardId_ = REQUEST_NONE;
    
    private static int REQUEST_NONE = -1;
    private static int REQUEST_ACHIEVEMENTS = 11111;
    private static int REQUEST_LEADERBOARDS = 22222;

    // Requested clients. By default, that's just the games client.
    protected int mRequestedClients = CLIENT_GAMES;
    public final static int CLIENT_GAMES = 0x01;
    public final static int CLIENT_PLUS = 0x02;
    public final static int CLIENT_ALL = 11;
    
    public static final String TYPE_AUTHENTICATE = "Authenticate";
    public static final String TYPE_SHOW_LEADERBOARD = "Leaderboard";
    public static final String TYPE_SHOW_ACHIEVEMENTS = "Achievements";
    
    boolean isAuthenticating = false;
    boolean startAchievements = false;
    boolean startLeaderboard = false;
    
    public static final void MASS_LOG(String _logText)
	{
	}
	public static boolean isStringValid(String str)
	{
		return !TextUtils.isEmpty(str);
	}
	
	public GooglePlayPlugin()
	{
		instance = this;
	}
	
	/**
	 * Any exception from the Unity call is caught and dropped, so callers get no sign of whether
	 * the message was delivered.
	 */
	public static void sendMessageToUnity(String function, String message)
	{
		try 
		{
			UnityPlayer.UnitySendMessage("GooglePlayManager",
					function, message);
		}
		catch (Exception e) {}
	}
	
	public boolean IsGooglePlayAvailable()
	{
		// Re-runs the check on every call instead of reusing the flag, which also refreshes the
		// value Authenticate and the lifecycle methods read.
		SetGooglePlayAvailable();
		return bIsGooglePlayAvailable_;
	}
	
	/**
	 * Starts from true and clears it on any of three failures: the Play services package is not
	 * installed, the status is SERVICE_MISSING or SERVICE_INVALID, or the status check throws.
	 * Other statuses, such as an update being required, leave it true.
	 */
	private void SetGooglePlayAvailable()
	{
		bIsGooglePlayAvailable_ = true;
		try
		{   
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		}       
		catch (PackageManager.NameNotFoundException e)
		{
			bIsGooglePlayAvailable_ = false;
			MASS_LOG("initGooglePlay NameNotFoundException not found 1");
		}
		
		if(bIsGooglePlayAvailable_)
		{
			try
			{
				int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				switch (connectionStatusCode)
				{
					case ConnectionResult.SERVICE_MISSING:
					case ConnectionResult.SERVICE_INVALID:
						bIsGooglePlayAvailable_ = false;
						MASS_LOG("initGooglePlay NameNotFoundException not found 2");
						break;
					default:
						break;
				}
			}
			catch(Exception ex)
			{
				bIsGooglePlayAvailable_ = false;
				MASS_LOG("initGooglePlay NameNotFoundException not found 3");
			}
		}
	}

    public void Init()
    {
		MASS_LOG("GooglePlayPlugin Init");
    	SetGooglePlayAvailable();
    	// When services are unavailable, mHelper stays null, so Authenticate reports failure and
    	// IsAuthenticated returns false.
    	if(bIsGooglePlayAvailable_)
    	{
    		getGameHelper();
    		mHelper.setup(this);
    		// Automatic connection and the helper's error dialogs are turned off, which leaves
    		// sign-in to Authenticate.
    		mHelper.setConnectOnStart(false);
    		mHelper.setShowErrorDialogs(false);
    	}
    }
	
	Activity GetActivity()
	{
		// mActivity is swapped to the proxy during sign-in and restored by stopTypeAction, so
		// dashboards launch from whichever activity holds it at that moment.
		return mHelper.mActivity;
	}
	
	protected GoogleApiClient getApiClient()
	{
		return mHelper.getApiClient();
	}
	
	public GameHelper getGameHelper()
	{
		if(mHelper == null)
		{
			mHelper = new GameHelper((Activity) context, mRequestedClients);
		}
		return mHelper;
	}
	
	public void Authenticate()
	{
		MASS_LOG("GooglePlayPlugin Authenticate");
		// A null helper means Init was not called or found no Play services; in either case Unity
		// gets AuthenticationFailure at once.
		if(bIsGooglePlayAvailable_ && mHelper != null)
		{
			// An existing session is answered immediately, without starting the proxy activity.
			if (IsAuthenticated())
			{
				MASS_LOG("GooglePlayPlugin Authenticate 2");
				AuthenticationSuccess();
			}
			else
			{
				beginUserInitiatedSignIn();
			}
		}
		else
		{
			MASS_LOG("GooglePlayPlugin Authenticate 1");
			AuthenticationFailure();
		}
	}
	
	void AuthenticationSuccess()
	{
		sendMessageToUnity("AuthenticationSuccess", "");
	}
	
	void AuthenticationFailure()
	{
		sendMessageToUnity("AuthenticationFailure", "");
	}
	
	void UpdateAchievementCompletedSuccess(int userData)
	{
		// userData is echoed back as its decimal string, so 7 becomes "7"; the three methods below
		// do the same.
		sendMessageToUnity("UpdateAchievementCompletedSuccess", "" + userData);
	}
	
	void UpdateAchievementCompletedFailure(int userData)
	{
		sendMessageToUnity("UpdateAchievementCompletedFailure", "" + userData);
	}
	
	void SubmitScoreCompletedSuccess(int userData)
	{
		sendMessageToUnity("SubmitScoreCompletedSuccess", "" + userData);
	}
	
	void SubmitScoreCompletedFailure(int userData)
	{
		sendMessageToUnity("SubmitScoreCompletedFailure", "" + userData);
	}
	
	public boolean IsAuthenticated()
	{
		return mHelper != null && mHelper.isSignedIn();
	}
	
	public void OnPause()
	{
		MASS_LOG("GooglePlayPlugin OnPause");
		if(!bIsGooglePlayAvailable_)
			return;
	}
	
	public void OnResume()
	{
		MASS_LOG("GooglePlayPlugin OnResume");
		if(!bIsGooglePlayAvailable_)
			return;
		
		// A sign-in still in progress when the app paused is restarted, which opens a new proxy
		// activity.
		if(isAuthenticating)
      {
        	beginUserInitiatedSignIn();
      }
	}
	
	public void OnDestroy()
	{
		MASS_LOG("GooglePlayPlugin OnDestroy");
        if(!bIsGooglePlayAvailable_)
        	return;
		
		// Closes any open sign-in proxy by broadcast before disconnecting a signed-in session.
		stopProxyActivity(TYPE_AUTHENTICATE);
       if(IsAuthenticated())
       	mHelper.disconnect();
	}
	
	void beginUserInitiatedSignIn()
	{
		MASS_LOG("GooglePlayPlugin beginUserInitiatedSignIn 1");
	    if (mHelper != null)
	    {
			// An in-flight connection is dropped first so that a fresh user-initiated sign-in can
			// start.
			if(mHelper.isConnecting())
			{
				mHelper.disconnect();
			}
			MASS_LOG("GooglePlayPlugin beginUserInitiatedSignIn 2");
			// The sign-in itself runs later, when the proxy's onCreate calls startTypeAction.
			startProxyActivity(TYPE_AUTHENTICATE);
	    }
	}
		
	public void ShowAchievementsUI()
	{
		MASS_LOG("GooglePlayPlugin ShowAchievementsUI");
		if(IsAuthenticated())
		{
			MASS_LOG("GooglePlayPlugin ShowAchievementsUI 1");
			try
			{
            Activity activity = GetActivity();
            activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
       	 	}
        catch (Exception e)
       	{
			// If the launch throws, the session is dropped and the request is parked in
			// requestLaunchDashboardId_. A successful re-sign-in then opens the achievements
			// screen, while a failed one just clears the request without sending
			// AuthenticationFailure.
			MASS_LOG("GooglePlayPlugin ShowAchievementsUI 2");
        		mHelper.disconnect();
        		requestLaunchDashboardId_ = REQUEST_ACHIEVEMENTS;
        		beginUserInitiatedSignIn();
       	}
		}
	}
	
	public void ShowLeaderboardUI()
	{
		MASS_LOG("GooglePlayPlugin ShowLeaderboardUI");
		if(IsAuthenticated())
		{
			MASS_LOG("GooglePlayPlugin ShowLeaderboardUI 1");
			try
			{
                Activity activity = GetActivity();
                activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARDS);
           	 	}
			catch (Exception e)
			{
				MASS_LOG("GooglePlayPlugin ShowLeaderboardUI 2");
				mHelper.disconnect();
				// Uses the same retry path as ShowAchievementsUI, parked as REQUEST_LEADERBOARDS.
				requestLaunchDashboardId_ = REQUEST_LEADERBOARDS;
				beginUserInitiatedSignIn();
			}
		}
	}
		
	public void UpdateAchievementProgress(String achievementID, float progress, int userData)
	{
		if(IsAuthenticated())
		{
			try 
			{
				MASS_LOG("GooglePlayPlugin UpdateAchievementProgress achievementId: " + achievementID + " progress: " + progress + " userData: " + userData);
				// Only full completion unlocks; partial progress is never sent and is reported as
				// failure. For example, 50.0 yields UpdateAchievementCompletedFailure, while 100.0
				// or more unlocks and reports success.
				if(progress >= 100.0f)
				{
					Games.Achievements.unlock(getApiClient(), achievementID);
					UpdateAchievementCompletedSuccess(userData);
				}
				else
				{
					UpdateAchievementCompletedFailure(userData);
				}
			}
			catch (Exception e)
			{
				UpdateAchievementCompletedFailure(userData);
				MASS_LOG("GooglePlayPlugin UpdateAchievementProgress fail");
			}
		}
		else
		{
			UpdateAchievementCompletedFailure(userData);
		}
	}
	
	public void SubmitScore(String leaderboardID, long score, int userData)
	{
		if(IsAuthenticated())
		{
			try
			{
				MASS_LOG("GooglePlayPlugin SubmitScore leaderboardId: " + leaderboardID + " score: " + score + " userData: " + userData);
				// Success is reported as soon as submitScore returns without throwing, not after
				// any server confirmation.
				Games.Leaderboards.submitScore(getApiClient(), leaderboardID, score);
				SubmitScoreCompletedSuccess(userData);
			}
			catch (Exception e)
			{
				MASS_LOG("GooglePlayPlugin SubmitScore fail");
				SubmitScoreCompletedFailure(userData);
			}
		}
		else
		{
			SubmitScoreCompletedFailure(userData);
		}
	}
		
	// callbacks
	public boolean handleActivityResult(String type, int requestCode, int responseCode, Intent intent)
	{
		if (mHelper != null)
		{
			MASS_LOG("GooglePlayPlugin handleActivityResult");
			// Passes every result to the helper whatever its type. The return is always false, so
			// UnityProxyActivity also hands each result to its superclass.
			mHelper.onActivityResult(requestCode, responseCode, intent);
		}
		return false;
	}
	
	private void startProxyActivity(String type)
	{
		// The type travels as an extra, and the proxy uses it to pick its action and its finish
		// broadcast.
		Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
		intent.putExtra("type", type);
		UnityPlayer.currentActivity.startActivity(intent);
	}
	
	private void stopProxyActivity(String type)
	{
		// The action is ACTION_FINISH followed by the type, such as ...ACTION_FINISHAuthenticate,
		// which matches the filter the proxy registers.
		UnityPlayer.currentActivity.sendBroadcast(new Intent("com.fenvono.unityandroidgoogleplayplugin.UnityProxyActivity.ACTION_FINISH" + type));
	}
	
	public void startTypeAction(String type, Activity _activity)
	{
		// Only the Authenticate type does anything here; other types are ignored.
		if(type.equals(TYPE_AUTHENTICATE))
		{
			isAuthenticating = true;
			startAchievements = false;
			startLeaderboard = false;
			// The helper is pointed at the proxy before sign-in starts, so the sign-in flow runs
			// on that activity; stopTypeAction points it back at the context.
			mHelper.mActivity = _activity;
			mHelper.beginUserInitiatedSignIn();
		}
	}
	
	public void stopTypeAction(String type)
	{
		if(type.equals(TYPE_AUTHENTICATE))
		{
			mHelper.mActivity = (Activity) context;
		}
	}
	
	@Override
	public void onSignInFailed()
    {
		isAuthenticating = false;
		startAchievements = false;
		startLeaderboard = false;
		stopProxyActivity(TYPE_AUTHENTICATE);
		MASS_LOG("GooglePlayPlugin onSignInFailed");
		// A failure during a dashboard retry only clears the pending request; Unity is told
		// AuthenticationFailure only for a plain sign-in.
		if(requestLaunchDashboardId_ == REQUEST_NONE)
		{
			AuthenticationFailure();
		}
		else
		{
        		requestLaunchDashboardId_ = REQUEST_NONE;
		}
    }
	
	@Override
	public void onSignInSucceeded()
    {
		isAuthenticating = false;
		MASS_LOG("GooglePlayPlugin onSignInSucceeded requestLaunchDashboardId_: " + requestLaunchDashboardId_);
		stopProxyActivity(TYPE_AUTHENTICATE);
    		// A pending dashboard is opened instead of reporting success, and the request is
    		// cleared first so a later sign-in does not reopen it.
    		if(requestLaunchDashboardId_ == REQUEST_ACHIEVEMENTS)
         {
    			startAchievements = true;
         	requestLaunchDashboardId_ = REQUEST_NONE;
            Activity activity = GetActivity();
          	activity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), REQUEST_ACHIEVEMENTS);
         }
         else if(requestLaunchDashboardId_ == REQUEST_LEADERBOARDS)
      	{
      		startLeaderboard = true;
      		requestLaunchDashboardId_ = REQUEST_NONE;
            Activity activity = GetActivity();
          	activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), REQUEST_LEADERBOARDS);
      	}
         else
         {
         	requestLaunchDashboardId_ = REQUEST_NONE;
         	AuthenticationSuccess();
         }
	}
}
