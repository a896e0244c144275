package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Play Games services' Games API (a sign-in service, not rebuilt here). It keeps what
 * it is sent, in order, in {@link #sent} for a run or a test to read, and gives intents that name
 * the screen and the board asked for.
 */
public final class Games {

	public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

	public static final AchievementsApi Achievements = new AchievementsApi();
	public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();

	public static class AchievementsApi {
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public void unlock(GoogleApiClient client, String id) {
			sent.add("unlock " + id);
		}

		public void increment(GoogleApiClient client, String id, int numSteps) {
			sent.add("increment " + id + " " + numSteps);
		}
	}

	public static class LeaderboardsApi {
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			sent.add("submitScore " + leaderboardId + " " + score);
		}
	}
}
