/*
 * Drives GameBridge's Google billing calls against BillingConnection, which posts its answers to
 * the main looper, so each request is followed by storeAnswers() before anything is asserted. A
 * purchase comes back unpaid unless letNextPurchaseThrough was called first, and outcomes are read
 * from Engine's recorded calls and from the FlurryAgent and GAV2 log tags.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.BillingConnection;
import com.google.analytics.tracking.android.EasyTracker;

import host.GameStart;
import libttf2.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingHelperTest {
	private TapTheFrog2Activity activity;

	@Before
	public void start() throws Exception {
		// Idling runs what the launch posted, and the resets after it leave each test only its own
		// engine calls and log lines.
		activity = GameStart.<TapTheFrog2Activity>start().get();
		shadowOf(Looper.getMainLooper()).idle();
		Engine.reset();
		ShadowLog.clear();
	}

	private static void storeAnswers() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pricesAreTheStoresInProductOrder() {
		assertEquals("$1.99\n$0.99\n$2.99\n$4.99",
				new String(GameBridge.BillingHelper_getPrices(0), Charset.forName("UTF-8")));
	}

	@Test
	public void unpaidPurchaseCancelsAndDropsItsEventAndAPaidOneLogsIt() {
		GameBridge.logFlurryEvent("BuyRemoveAdsMenu");
		// Unpaid, so the expected cancel carries 0, doBuy's second argument, and the Flurry event
		// logged before it is dropped.
		GameBridge.GoogleBillingHelper_doBuy(0, 0);
		storeAnswers();
		assertEquals(Collections.singletonList("native_google_cancel(0)"), GameStartTest.lines());
		assertEquals(Collections.emptyList(), GameBridgeTest.logged("FlurryAgent"));

		Engine.reset();
		// The tracker is set only around this purchase and cleared in finally, so no later test
		// sends GAV2 events.
		GameBridge.mGaTracker2 = EasyTracker.getTracker();
		try {
			BillingConnection.letNextPurchaseThrough(activity);
			GameBridge.GoogleBillingHelper_doBuy(2, 0);
			GameBridge.logFlurryEventParam("BuyClock", "pack", "2");
			storeAnswers();
		} finally {
			GameBridge.mGaTracker2 = null;
		}
		assertEquals(Collections.singletonList("native_google_buy_result(2, 299)"), GameStartTest.lines());
		assertEquals(Collections.singletonList("logEvent: BuyClock, params: {pack=2}"),
				GameBridgeTest.logged("FlurryAgent"));
		assertEquals(Collections.singletonList("sendEvent: BuyClock, pack, 2, 0"), GameBridgeTest.logged("GAV2"));
	}

	@Test
	public void restoreReportsOwnedProductsAndNotConsumedClockPacks() {
		GameBridge.GoogleBillingHelper_restore();
		storeAnswers();
		assertEquals(Collections.emptyList(), Engine.calls());

		BillingConnection.letNextPurchaseThrough(activity);
		GameBridge.GoogleBillingHelper_doBuy(1, 0);
		BillingConnection.addOwnedPurchase(activity, "remove_ads");
		storeAnswers();
		Engine.reset();
		GameBridge.GoogleBillingHelper_restore();
		storeAnswers();
		// Only index 0 at 199 is expected: the index-1 purchase paid earlier, which
		// BillingConnection keeps as owned, is not reported again.
		assertEquals(Arrays.asList("native_google_buy_result(0, 199)"), GameStartTest.lines());
	}
}
