// Stand-in for Google Play Games' API entry points (not served; the Games service is not rebuilt):
// the screens are plain intents, and every call needs a signed-in client, as the real client does.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games
{
	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	static void checkSignedIn(GoogleApiClient client)
	{
		if (client == null || !client.isConnected())
		{
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
	}

	public static class AchievementsApi
	{
		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			checkSignedIn(client);
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		/**
		 * Only checks sign-in; the library also records the unlock.
		 */
		public void unlock(GoogleApiClient client, String id)
		{
			checkSignedIn(client);
		}
	}

	public static class LeaderboardsApi
	{
		public Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			checkSignedIn(client);
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			checkSignedIn(client);
		}
	}
}
