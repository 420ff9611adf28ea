package com.android.vending.billing;

/**
 * Stand-in for a product's details in Google Play in-app billing.
 */
public final class Product {
	public final String id;
	/** The price as the store shows it, with its currency. */
	public final String price;
	public final long priceMicros;

	Product(String id, String price, long priceMicros) {
		this.id = id;
		this.price = price;
		this.priceMicros = priceMicros;
	}
}
