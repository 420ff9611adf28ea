/*
 * Follows GameBridge's Google Play Games calls: a fresh start reports onGameCenterSignIn(false),
 * and the first leaderboards or achievements request signs in and reports true. A request made
 * while signed in opens the games client's screen for result, with 452 for leaderboards and 453
 * for achievements. Scores and achievements reach the GamesClient log only while signed in, and
 * the sign-in holds across a new start within the same test.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import host.GameStart;
import libttf2.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
	@Test
	public void leaderboardsSignInFirstThenOpenAndTheNextStartSignsInSilently() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();
		assertTrue(GameStartTest.lines().contains("onGameCenterSignIn(false)"));
		assertFalse(GameBridge.isGameCenterSignIn());
		Engine.reset();

		GameBridge.showLeaderboards();
		assertEquals(Collections.singletonList("onGameCenterSignIn(true)"), GameStartTest.lines());
		assertTrue(GameBridge.isGameCenterSignIn());
		// The call that signs in already starts an activity for result with 452; only the next
		// call's intent is checked against the leaderboards intent.
		assertEquals(452, shadowOf(activity).getNextStartedActivityForResult().requestCode);

		GameBridge.showLeaderboards();
		ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(452, leaderboards.requestCode);
		assertEquals(activity.getGamesClient().getAllLeaderboardsIntent().getAction(),
				leaderboards.intent.getAction());
		assertTrue(GameBridgeTest.logged("FlurryAgent").contains("logEvent: Google Play Leaderboards"));

		Engine.reset();
		// No request is made on this start, yet the sign-in of the earlier start is expected to be
		// reported again without asking.
		GameStart.start();
		assertTrue(GameStartTest.lines().contains("onGameCenterSignIn(true)"));
	}

	@Test
	public void achievementsAndScoresReachTheGamesClientOnlyWhileSignedIn() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();
		GameBridge.unlockAchievement("first_jump");
		GameBridge.updateScore("best", 10);
		// Before sign-in, both calls are expected to leave no GamesClient line.
		assertEquals(Collections.emptyList(), GameBridgeTest.logged("GamesClient"));

		GameBridge.showAchievements();
		assertTrue(GameBridge.isGameCenterSignIn());
		GameBridge.showAchievements();
		ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(453, achievements.requestCode);
		assertEquals(activity.getGamesClient().getAchievementsIntent().getAction(), achievements.intent.getAction());
		assertTrue(GameBridgeTest.logged("FlurryAgent").contains("logEvent: Google Play Achievements"));

		GameBridge.unlockAchievement("first_jump");
		GameBridge.updateScore("best", 10);
		assertEquals(Arrays.asList("unlockAchievement: first_jump", "submitScore: best, 10"),
				GameBridgeTest.logged("GamesClient"));
	}
}
