package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker, whose service can't be had here. It sends nothing:
 * each hit logs what it would send as one line under the tag GAV2.
 */
public class Tracker {
	private static final String TAG = "GAV2";

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "sendEvent: " + category + ", " + action + ", " + label + ", " + value);
	}

	public void trackException(String description, boolean fatal) {
		Log.i(TAG, "trackException: " + description + ", fatal: " + fatal);
	}
}
