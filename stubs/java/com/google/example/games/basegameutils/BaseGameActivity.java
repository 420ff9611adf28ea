package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesClient;

/**
 * Stand-in for the Google Play games services sign-in base activity, whose sign-in service can't
 * be had here. On start it tries a silent sign-in, which succeeds for a player who has signed in
 * on this device before (kept in the app's shared preferences); a user-initiated sign-in succeeds
 * at once.
 */
public abstract class BaseGameActivity extends Activity {
	private static final String PREFS = "BaseGameActivity";
	private static final String SIGNED_IN_BEFORE = "signedInBefore";

	private final GamesClient gamesClient = new GamesClient();
	/**
	 * Once true this is never cleared here, as there is no onStop or sign-out, while the library's
	 * activity disconnects in onStop.
	 */
	private boolean signedIn = false;
	private ConnectionResult signInError = null;
	private boolean debugLog = false;
	private String debugTag = "BaseGameActivity";

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	@Override
	protected void onStart() {
		super.onStart();
		if (prefs().getBoolean(SIGNED_IN_BEFORE, false)) {
			signIn();
		} else {
			debugLog("silent sign-in failed");
			signInError = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);
			onSignInFailed();
		}
	}

	public void beginUserInitiatedSignIn() {
		prefs().edit().putBoolean(SIGNED_IN_BEFORE, true).commit();
		signIn();
	}

	private void signIn() {
		debugLog("signed in");
		signedIn = true;
		signInError = null;
		onSignInSucceeded();
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	private void debugLog(String message) {
		if (debugLog)
			Log.d(debugTag, message);
	}

	public boolean isSignedIn() {
		return signedIn;
	}

	public ConnectionResult getSignInError() {
		return signInError;
	}

	public GamesClient getGamesClient() {
		return gamesClient;
	}

	public void enableDebugLog(boolean enabled, String tag) {
		debugLog = enabled;
		debugTag = tag;
	}
}
