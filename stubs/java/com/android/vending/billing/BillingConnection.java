package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Stand-in for a connection to Google Play in-app billing, which can't be had here. Setup
 * succeeds; product details come from catalog.properties beside this class. The player owns no
 * purchase and every purchase is answered unpaid, unless a test's own call adds an owned purchase
 * or lets the next purchase through. The owned purchases are kept in the app's shared
 * preferences; a consumed purchase is no longer owned. Like the store, it answers later, on the
 * main thread.
 */
public class BillingConnection {
	private static final String TAG = "BillingConnection";

	private static final String OWNED = "owned";
	private static final String NEXT_PURCHASE_PAID = "nextPurchasePaid";

	private final SharedPreferences prefs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int purchaseRequestCode = -1;

	public interface SetupListener {
		void onSetupFinished(boolean success);
	}

	public interface InventoryListener {
		/** details holds the products asked for that the store sells; owned, the ids owned. */
		void onInventory(Map<String, Product> details, List<String> owned);
	}

	public interface PurchaseListener {
		void onPurchaseFinished(String productId, boolean paid);
	}

	public BillingConnection(Context context) {
		prefs = prefs(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}

	private static void setOwned(SharedPreferences prefs, String productId, boolean isOwned) {
		Set<String> owned = new HashSet<String>(prefs.getStringSet(OWNED, new HashSet<String>()));
		if (isOwned)
			owned.add(productId);
		else
			owned.remove(productId);
		prefs.edit().putStringSet(OWNED, owned).commit();
	}

	/** For a test: the player owns this product. */
	public static void addOwnedPurchase(Context context, String productId) {
		setOwned(prefs(context), productId, true);
	}

	/** For a test: the next purchase is paid. */
	public static void letNextPurchaseThrough(Context context) {
		prefs(context).edit().putBoolean(NEXT_PURCHASE_PAID, true).commit();
	}

	public void startSetup(final SetupListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onSetupFinished(true);
			}
		});
	}

	public void queryInventory(final List<String> productIds, final InventoryListener listener) {
		handler.post(new Runnable() {
			public void run() {
				Properties catalog = new Properties();
				try {
					InputStream in = BillingConnection.class.getResourceAsStream("catalog.properties");
					catalog.load(in);
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "catalog", e);
				}
				Map<String, Product> details = new HashMap<String, Product>();
				for (String id : productIds) {
					String entry = catalog.getProperty(id);
					if (entry != null) {
						String[] parts = entry.split(",");
						details.put(id, new Product(parts[0], Long.parseLong(parts[1])));
					}
				}
				listener.onInventory(details,
						new ArrayList<String>(prefs.getStringSet(OWNED, new HashSet<String>())));
			}
		});
	}

	public void launchPurchaseFlow(final String productId, int requestCode,
			final PurchaseListener listener) {
		purchaseRequestCode = requestCode;
		handler.post(new Runnable() {
			public void run() {
				boolean paid = prefs.getBoolean(NEXT_PURCHASE_PAID, false);
				prefs.edit().remove(NEXT_PURCHASE_PAID).commit();
				purchaseRequestCode = -1;
				if (paid)
					setOwned(prefs, productId, true);
				Log.i(TAG, "purchase " + productId + (paid ? ": paid" : ": not paid"));
				listener.onPurchaseFinished(productId, paid);
			}
		});
	}

	public void consume(String productId) {
		setOwned(prefs, productId, false);
		Log.i(TAG, "consumed " + productId);
	}

	/** Whether the result is the purchase's that is under way. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == purchaseRequestCode;
	}

	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
