/*
 * Connects the engine's purchase requests to Google Play billing through BillingConnection. init
 * sets up the connection and loads product details into products. getPrices, doBuy and restore use
 * that state and answer the engine through native_google_buy_result or native_google_cancel.
 * GameBridge hands purchase analytics events to logEvent, and they reach Flurry and the tracker
 * only when the purchase is paid.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.BillingConnection;
import com.android.vending.billing.Product;
import com.flurry.android.FlurryAgent;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Google Play in-app billing for the engine, which knows the products by their index in
 * PRODUCT_IDS. Product 0 removes the ads and stays owned once bought; the others are clock packs,
 * consumed once bought so that they can be bought again.
 */
public class GoogleBillingHelper {
	private static final String TAG = "TTF_billing";
	/**
	 * Request code given to the purchase flow; the activity's results come back through
	 * handleActivityResult.
	 */
	private static final int REQUEST_PURCHASE = 10001;
	private static final List<String> PRODUCT_IDS = Arrays.asList("remove_ads", "clocks_1",
			"clocks_2", "clocks_3");

	/**
	 * Null before init and after dispose; doBuy, restore and handleActivityResult check it before
	 * use.
	 */
	private static BillingConnection connection;
	/** null until the store has answered. */
	private static Map<String, Product> products;
	/** The purchase event held until the purchase under way is paid. */
	private static String heldEvent;
	private static Map<String, String> heldParams;

	/**
	 * Setup and the inventory query complete asynchronously, so getPrices returns null until
	 * onInventory runs. If setup fails, products stays null.
	 */
	public void init(Activity activity) {
		connection = new BillingConnection(activity);
		connection.startSetup(new BillingConnection.SetupListener() {
			@Override
			public void onSetupFinished(boolean success) {
				if (TapTheFrog2Activity.TRACE) Log.i(TAG, "setup finished: " + success);
				if (success)
					connection.queryInventory(PRODUCT_IDS, new BillingConnection.InventoryListener() {
						@Override
						public void onInventory(Map<String, Product> details, List<String> owned) {
							products = details;
						}
					});
			}
		});
	}

	/**
	 * Once the field is cleared, doBuy cancels at once and restore does nothing.
	 */
	public static void dispose() {
		if (connection != null)
			connection.dispose();
		connection = null;
	}

	public static void handleActivityResult(int request, int response, Intent data) {
		if (connection != null)
			connection.handleActivityResult(request, response, data);
	}

	/**
	 * The localized prices in product order, one a line, or null before the store has answered.
	 */
	public static byte[] getPrices(int market) {
		if (products == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (String id : PRODUCT_IDS) {
			// The separator goes before every price but the first, so four products give four
			// lines with no trailing newline.
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(products.get(id).price);
		}
		return sb.toString().getBytes(Charset.forName("UTF-8"));
	}

	/**
	 * priceMicros are millionths of the currency unit, so dividing by 10000 gives hundredths;
	 * 990000 micros become 99.
	 */
	private static int cents(Product product) {
		return (int) (product.priceMicros / 10000);
	}

	public static void doBuy(final int productId, int market) {
		// Without a connection, the engine is told at once that the purchase was cancelled.
		if (connection == null) {
			GameBridge.native_google_cancel(productId);
			return;
		}
		connection.launchPurchaseFlow(PRODUCT_IDS.get(productId), REQUEST_PURCHASE,
				new BillingConnection.PurchaseListener() {
					@Override
					public void onPurchaseFinished(String id, boolean paid) {
						if (paid) {
							if (productId > 0)
								connection.consume(id);
							logHeldEvent();
							// The reported price comes from products, the details loaded by init.
							GameBridge.native_google_buy_result(productId, cents(products.get(id)));
						} else {
							// An unpaid purchase drops the held event, so it reaches neither
							// Flurry nor the tracker.
							heldEvent = null;
							GameBridge.native_google_cancel(productId);
						}
					}
				});
	}

	/** Reports each owned product to the engine. */
	public static void restore() {
		if (connection == null)
			return;
		connection.queryInventory(PRODUCT_IDS, new BillingConnection.InventoryListener() {
			@Override
			public void onInventory(Map<String, Product> details, List<String> owned) {
				// Each owned id is reported by its index in PRODUCT_IDS, so remove_ads gives 0.
				// Its price comes from this query's details rather than from products.
				for (String id : owned)
					GameBridge.native_google_buy_result(PRODUCT_IDS.indexOf(id), cents(details.get(id)));
			}
		});
	}

	/** Holds the event until the purchase under way is paid; params may be null. */
	public static void logEvent(String event, Map<String, String> params) {
		// A second call before the purchase ends replaces both the event and its params.
		heldEvent = event;
		heldParams = params;
	}

	private static void logHeldEvent() {
		if (heldEvent == null)
			return;
		// Without params, the tracker gets "0" for both strings, as GameBridge sends for plain
		// events.
		String key = "0";
		String param = "0";
		if (heldParams == null) {
			FlurryAgent.logEvent(heldEvent);
		} else {
			FlurryAgent.logEvent(heldEvent, heldParams);
			// From GameBridge the map holds one entry, so key and param end as that entry; with
			// more entries, the last one iterated is sent.
			for (Map.Entry<String, String> entry : heldParams.entrySet()) {
				key = entry.getKey();
				param = entry.getValue();
			}
		}
		if (GameBridge.mGaTracker2 != null)
			GameBridge.mGaTracker2.sendEvent(heldEvent, key, param, 0L);
		// Cleared after logging, so each held event is sent at most once.
		heldEvent = null;
	}
}
