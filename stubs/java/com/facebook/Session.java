package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x Session. Facebook's sign-in service can't be had here: every
 * open signs the player in at once, without asking anyone, and tells the callback OPENED; a
 * request for new permissions grants them.
 */
public class Session {
	private static final String TAG = "FacebookSession";
	/** The request code of the login activity, the only result that is a session's own. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	private static Session activeSession;

	private final List<String> permissions = new ArrayList<String>();
	private boolean opened = false;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * The stand-in saves no session into a bundle, so no bundle holds one to restore.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy,
			StatusCallback callback, Bundle bundle) {
		return null;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.open(null, callback);
		return session;
	}

	public final void open(AccessToken accessToken, StatusCallback callback) {
		if (accessToken != null)
			grant(accessToken.permissions);
		opened = true;
		Log.i(TAG, "opened, permissions: " + permissions);
		if (callback != null)
			callback.call(this, SessionState.OPENED, null);
	}

	public final void openForRead(OpenRequest openRequest) {
		open(null, openRequest.callback);
	}

	public final boolean isOpened() {
		return opened;
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		// This stub grants even on a session that is not open, while the SDK throws for one.
		grant(newPermissionsRequest.permissions);
		Log.i(TAG, "granted, permissions: " + permissions);
	}

	private void grant(List<String> granted) {
		for (String permission : granted) {
			if (!permissions.contains(permission))
				permissions.add(permission);
		}
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
			Intent data) {
		// In this stub resultCode and data are ignored, so a canceled login still returns true and
		// changes nothing, unlike the SDK, which finishes the pending login from them and tells
		// the callback.
		return requestCode == DEFAULT_AUTHORIZE_ACTIVITY_CODE;
	}

	public static final class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			callback = statusCallback;
			return this;
		}
	}

	public static final class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}

		public final NewPermissionsRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
			return this;
		}
	}
}
