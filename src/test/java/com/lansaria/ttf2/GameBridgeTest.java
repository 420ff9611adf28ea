/*
 * Checks GameBridge's analytics routing against the Flurry and tracker messages captured by
 * ShadowLog. Plain and param events reach both, timed events reach only Flurry, and purchase
 * events reach neither while no purchase is paid.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;

import com.google.analytics.tracking.android.EasyTracker;

import host.GameStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
	/**
	 * The messages logged under a tag, oldest first.
	 */
	static List<String> logged(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void flurryEventsReachFlurryAndTheTrackerExceptPurchaseEvents() throws Exception {
		GameStart.start();
		// Drops the log lines written during start, so only the calls below are compared.
		ShadowLog.clear();
		GameBridge.mGaTracker2 = EasyTracker.getTracker();
		try {
			GameBridge.logFlurryEvent("LevelEnd");
			GameBridge.logFlurryTimedEvent("Play");
			GameBridge.endFlurryTimedEvent("Play");
			GameBridge.logFlurryEventParam("Score", "level", "3");
			GameBridge.logFlurryEvent("BuyRemoveAdsMenu");
			GameBridge.logFlurryEventParam("BuyClock", "pack", "1");
		} finally {
			// Reset in finally, so later tests in the same JVM see no tracker.
			GameBridge.mGaTracker2 = null;
		}

		assertEquals(Arrays.asList("logEvent: LevelEnd", "logEvent: Play, timed: true", "endTimedEvent: Play",
				"logEvent: Score, params: {level=3}"), logged("FlurryAgent"));
		// The tracker gets "0" placeholders for a plain event, and the key and value for an event
		// with a parameter.
		assertEquals(Arrays.asList("sendEvent: LevelEnd, 0, 0, 0", "sendEvent: Score, level, 3, 0"),
				logged("GAV2"));
	}
}
