/*
 * Robolectric tests for GooglePlayPlugin: sign-in through UnityProxyActivity, achievement and
 * leaderboard dashboards, achievement progress, score submission, and pause, resume and destroy.
 * setUp gives the game activity to the shared instance while most tests drive a separate new
 * plug-in object. Sign-in runs in two steps: Authenticate asks Android to start the proxy, which
 * openProxy creates, and finishSignIn lets the answer arrive and the proxy be destroyed. Results
 * are read from what Unity hears and from the helper's state.
 */
package com.fenvono.unityandroidgoogleplayplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenvono.testing.Host;
import com.fenvono.testing.UnityMessages;
import com.fenvono.unity.pushnotification.android.UnityPushNotificationActivity;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginTest
{
	@Rule
	public UnityMessages unity = new UnityMessages();

	private Activity activity;
	private GooglePlayPlugin plugin;

	@Before
	public void setUp()
	{
		activity = Robolectric.buildActivity(UnityPushNotificationActivity.class).setup().get();
		plugin = new GooglePlayPlugin();
		GooglePlayPlugin.instance().setContext(activity);
	}

	/** Starts the proxy activity that the plug-in asked Android for. */
	private ActivityController<UnityProxyActivity> openProxy(Activity from)
	{
		// The started intent must target the proxy with the authenticate type; the proxy is only
		// created, not resumed.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(UnityProxyActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(GooglePlayPlugin.TYPE_AUTHENTICATE, intent.getStringExtra("type"));
		return Robolectric.buildActivity(UnityProxyActivity.class, intent).create();
	}

	/** Lets the sign-in answer, and Android destroy the proxy once it has finished. */
	private void finishSignIn(ActivityController<UnityProxyActivity> proxy)
	{
		// Idling delivers the sign-in answer, after which the proxy must have finished itself;
		// destroy then does what Android would.
		ShadowLooper.idleMainLooper();
		assertTrue(proxy.get().isFinishing());
		proxy.destroy();
	}

	private void signIn()
	{
		Host.installPlayServices(activity);
		plugin.Init();
		plugin.Authenticate();
		finishSignIn(openProxy(activity));
	}

	@Test
	public void initCreatesTheHelperOnlyWithPlayServices()
	{
		// Without Play services Init builds no helper, and resume and destroy then start no
		// activity.
		plugin.Init();
		assertFalse(plugin.IsGooglePlayAvailable());
		assertNull(plugin.mHelper);
		plugin.OnResume();
		plugin.OnDestroy();
		assertNull(shadowOf(activity).getNextStartedActivity());

		Host.installPlayServices(activity);
		plugin.Init();
		assertTrue(plugin.IsGooglePlayAvailable());
		// Once Play services exist, the helper is bound to the game activity.
		assertSame(activity, plugin.mHelper.mActivity);
	}

	@Test
	public void authenticateSignsInThroughTheProxyActivity()
	{
		Host.installPlayServices(activity);
		plugin.Init();
		plugin.Authenticate();
		ActivityController<UnityProxyActivity> proxy = openProxy(activity);
		// During sign-in the helper works through the proxy, and afterwards it is bound to the
		// game activity again.
		assertSame(proxy.get(), plugin.mHelper.mActivity);

		finishSignIn(proxy);

		assertEquals(1, unity.count("GooglePlayManager.AuthenticationSuccess()"));
		assertTrue(plugin.IsAuthenticated());
		assertSame(activity, plugin.mHelper.mActivity);

		// When already signed in, Authenticate reports success again without opening the proxy.
		plugin.Authenticate();
		assertEquals(2, unity.count("GooglePlayManager.AuthenticationSuccess()"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void authenticationFailsWithoutPlayServicesOrInitOrWhenSignInFails()
	{
		// Two failures: authenticating with no Play services, and authenticating the shared
		// instance without Init after a fresh setContext.
		plugin.Init();
		plugin.Authenticate();
		Host.installPlayServices(activity);
		new GooglePlayPlugin().setContext(activity);
		GooglePlayPlugin.instance().Authenticate();
		assertEquals(2, unity.count("GooglePlayManager.AuthenticationFailure()"));

		plugin = GooglePlayPlugin.instance();
		plugin.Init();
		plugin.Authenticate();
		// A sign-in that fails while under way adds a third failure and leaves the plug-in signed
		// out.
		plugin.onSignInFailed();
		assertEquals(3, unity.count("GooglePlayManager.AuthenticationFailure()"));
		assertFalse(plugin.IsAuthenticated());
	}

	@Test
	public void dashboardsOpenForAResultWhenSignedIn()
	{
		signIn();

		plugin.ShowAchievementsUI();
		ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		// Achievements open with request code 11111 and leaderboards with 22222.
		assertEquals(11111, achievements.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());

		plugin.ShowLeaderboardUI();
		ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(22222, leaderboards.requestCode);
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
	}

	@Test
	public void aDashboardThatFailsToOpenRetriesSignInThenOpens()
	{
		signIn();
		// With activity checking on, starting an intent nothing resolves throws, so the dashboard
		// fails to open.
		shadowOf(activity.getApplication()).checkActivities(true);

		plugin.ShowLeaderboardUI();
		// A dashboard that fails to open signs the plug-in out and starts a new sign-in through
		// the proxy.
		assertFalse(plugin.IsAuthenticated());
		shadowOf(activity.getApplication()).checkActivities(false);
		ActivityController<UnityProxyActivity> proxy = openProxy(activity);
		ShadowLooper.idleMainLooper();

		// After the retry the leaderboard is opened from the proxy; the success count stays at
		// one, so the retried sign-in tells Unity nothing.
		assertEquals(22222, shadowOf(proxy.get()).getNextStartedActivityForResult().requestCode);
		assertEquals(1, unity.count("GooglePlayManager.AuthenticationSuccess()"));
	}

	@Test
	public void aFailedRetryForADashboardTellsUnityNothing()
	{
		signIn();
		shadowOf(activity.getApplication()).checkActivities(true);

		plugin.ShowAchievementsUI();
		// A retry that fails reports no authentication failure either.
		plugin.onSignInFailed();

		assertFalse(unity.heard("GooglePlayManager.AuthenticationFailure()"));
	}

	@Test
	public void achievementProgressUnlocksAtOneHundred()
	{
		// IDs 1 to 4: not signed in fails, 100 when signed in succeeds, 99.9 fails, and a helper
		// that only claims to be signed in fails too.
		plugin.UpdateAchievementProgress("ach", 100f, 1);
		signIn();
		plugin.UpdateAchievementProgress("ach", 100f, 2);
		plugin.UpdateAchievementProgress("ach", 99.9f, 3);
		plugin.mHelper = new GameHelper(activity, GooglePlayPlugin.CLIENT_GAMES)
		{
			@Override
			public boolean isSignedIn()
			{
				return true;
			}
		};
		plugin.UpdateAchievementProgress("ach", 100f, 4);

		assertTrue(unity.heard("GooglePlayManager.UpdateAchievementCompletedFailure(1)"));
		assertTrue(unity.heard("GooglePlayManager.UpdateAchievementCompletedSuccess(2)"));
		assertTrue(unity.heard("GooglePlayManager.UpdateAchievementCompletedFailure(3)"));
		assertTrue(unity.heard("GooglePlayManager.UpdateAchievementCompletedFailure(4)"));
	}

	@Test
	public void scoresAreSubmittedWhenSignedIn()
	{
		// A score submitted before sign-in fails; one submitted after succeeds.
		plugin.SubmitScore("board", 10, 1);
		signIn();
		plugin.SubmitScore("board", 20, 2);

		assertTrue(unity.heard("GooglePlayManager.SubmitScoreCompletedFailure(1)"));
		assertTrue(unity.heard("GooglePlayManager.SubmitScoreCompletedSuccess(2)"));
	}

	@Test
	public void resumeRestartsASignInUnderWay()
	{
		Host.installPlayServices(activity);
		plugin.Init();
		plugin.Authenticate();
		openProxy(activity);
		// Pausing and resuming mid sign-in drops the connection and opens a new proxy, through
		// which sign-in then completes.
		assertTrue(plugin.mHelper.isConnecting());

		plugin.OnPause();
		plugin.OnResume();

		assertFalse(plugin.mHelper.isConnecting());
		openProxy(activity);
		ShadowLooper.idleMainLooper();
		assertTrue(plugin.IsAuthenticated());
	}

	@Test
	public void destroyClosesTheProxyAndSignsOut()
	{
		signIn();
		plugin.Authenticate();
		Intent intent = new Intent(activity, UnityProxyActivity.class).putExtra("type", GooglePlayPlugin.TYPE_AUTHENTICATE);
		ActivityController<UnityProxyActivity> proxy = Robolectric.buildActivity(UnityProxyActivity.class, intent).create();

		// Destroying the plug-in finishes an open proxy and signs out.
		plugin.OnDestroy();
		ShadowLooper.idleMainLooper();

		assertTrue(proxy.get().isFinishing());
		assertFalse(plugin.IsAuthenticated());
	}
}
