package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK, whose service can't be had here. It sends nothing: each
 * call logs what it would send as one line under the tag FlurryAgent.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "logEvent: " + event);
	}

	public static void logEvent(String event, boolean timed) {
		Log.i(TAG, "logEvent: " + event + ", timed: " + timed);
	}

	/**
	 * The stub logs any number of params, while Flurry keeps at most ten per event.
	 */
	public static void logEvent(String event, Map<String, String> params) {
		Log.i(TAG, "logEvent: " + event + ", params: " + params);
	}

	public static void endTimedEvent(String event) {
		Log.i(TAG, "endTimedEvent: " + event);
	}
}
