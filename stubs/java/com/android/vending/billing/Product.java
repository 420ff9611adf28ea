package com.android.vending.billing;

/**
 * Stand-in for a product's details in Google Play in-app billing.
 */
public final class Product {
	/** The price as the store shows it, with its currency. */
	public final String price;
	public final long priceMicros;

	Product(String price, long priceMicros) {
		this.price = price;
		this.priceMicros = priceMicros;
	}
}
