package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v2's EasyTracker, whose service can't be had here. It hands out
 * the one Tracker, which logs instead of sending.
 */
public final class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	/**
	 * Empty here, while the library reads its settings through this context.
	 */
	public void setContext(Context context) {
	}

	public static Tracker getTracker() {
		return tracker;
	}
}
