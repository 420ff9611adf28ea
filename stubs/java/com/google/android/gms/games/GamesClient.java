package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play games services' GamesClient, whose service can't be had here. It keeps
 * the achievements unlocked and the scores submitted on this device and logs each under the tag
 * GamesClient; its intents name the screens that would show them.
 */
public final class GamesClient {
	private static final String TAG = "GamesClient";

	private final Set<String> unlockedAchievements = new HashSet<String>();
	private final Map<String, Long> scores = new HashMap<String, Long>();

	public Intent getAllLeaderboardsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public Intent getAchievementsIntent() {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public void unlockAchievement(String id) {
		unlockedAchievements.add(id);
		Log.i(TAG, "unlockAchievement: " + id);
	}

	public void submitScore(String leaderboardId, long score) {
		// A worse score replaces a better one here, while the service keeps each player's best.
		scores.put(leaderboardId, score);
		Log.i(TAG, "submitScore: " + leaderboardId + ", " + score);
	}
}
