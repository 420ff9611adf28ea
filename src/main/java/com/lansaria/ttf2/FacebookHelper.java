/*
 * Wraps the Facebook SDK session for the game. The constructor restores or creates the active
 * Session and sets the static instance, which the static entry points use, so a helper must be
 * constructed before inviteFriend or facebookPost run. Both entry points go through
 * checkAuthorized, which opens the session for reading when needed and then runs a callback.
 * inviteFriend shows an apprequests dialog whose chosen recipients go to GameBridge.fbInviteEnd.
 * facebookPost stores its arguments in postParams for facebookActualPost, which either requests
 * publish permission or shows a feed dialog.
 */
package com.lansaria.ttf2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookHelper {
	private static final String TAG = "TTF_fb";
	/**
	 * The publish permission facebookActualPost needs before it will show the feed dialog.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Static and assigned in the constructor, so every instance uses the activity of the helper
     * constructed last.
     */
    private static Activity activity;
	private SharedPreferences mPrefs;
	/**
	 * Null until the first constructor call; inviteFriend and facebookPost dereference it.
	 */
	private static FacebookHelper instance;

	public FacebookHelper(Activity activity, SharedPreferences mPrefs, Bundle savedInstanceState) {

		instance = this;
		this.activity = activity;
		this.mPrefs = mPrefs;

         // Checks if user have previously logged in using this method
        String access_token = mPrefs.getString("access_token", null);
        long expires = mPrefs.getLong("access_expires", 0);
		Session session = Session.getActiveSession();
		if(TapTheFrog2Activity.TRACE)Log.i(TAG, "session="+session);
        // An already active session is kept as is; only when none exists is one restored from the
        // saved state or created.
        if (session == null)
        {
        	if (savedInstanceState != null)
        	{
        		session = Session.restoreSession(activity, null, statusCallback, savedInstanceState);
				if(TapTheFrog2Activity.TRACE)Log.i(TAG, "savedInstanceState session="+session);
        	}
        	if (session == null)
        	{
				if(TapTheFrog2Activity.TRACE)Log.i(TAG, "new Session, access_token="+(access_token != null ? "<hidden>" : null));
				session = new Session(activity);
				// A token saved in the preferences opens the new session directly; only the token
				// string is passed, and the other arguments are null.
				if (access_token != null ) {
					AccessToken accessToken = AccessToken.createFromExistingAccessToken(access_token, null, null, null, null);
					// statusCallback is already set here, because field initializers run before
					// the constructor body even though the field is declared below.
					session.open(accessToken, instance.statusCallback);
				}
        	}
        	Session.setActiveSession(session);
        }
		if(TapTheFrog2Activity.TRACE)Log.i(TAG, "session.isOpened="+session.isOpened());
	}
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
        // Passes activity results on to the active session, which handles login and permission
        // replies there.
        if (session != null)
            session.onActivityResult(activity, requestCode, resultCode, data);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	/**
	 * Returns true only when an active session is already open; otherwise it starts opening one,
	 * allowing login UI, and returns false.
	 */
	private boolean ensureOpenSession() {
		boolean ret = true;
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()) {
			Session.openActiveSession(activity, true, statusCallback);
			ret = false;
		}
		return ret;
	}

	/**
	 * Only logs; no state change triggers further work.
	 */
	private void onSessionStateChanged(Session session, SessionState state, Exception exception) {
		if(TapTheFrog2Activity.TRACE)Log.i(TAG, "onSessionStateChanged, session=" + session + ", state=" + state + ", exception=" + exception);
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChanged(session, state, exception);
		}
	}

	public static void inviteFriend(byte titleBytes[], byte messageBytes[]) {
        String message="";
        String title="";
		// If decoding throws, whichever string was not yet decoded stays empty.
		try {
			message = new String(messageBytes, "UTF-8");
			title = new String(titleBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e(TAG, "UnsupportedEncodingException", e);
		}
		if(TapTheFrog2Activity.TRACE)Log.i(TAG, "inviteFriend(): "+message+", "+title);
		
		// new version
        Bundle params = new Bundle();
        params.putString("name", title);
		params.putString("message", message);

		// show dialog
        instance.checkAuthorized(new Runnable() {
			@Override
			public void run() {
				TapTheFrog2Activity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        instance.showDialogWithoutNotificationBar("apprequests", params);
					}
				});
			}
        });
	}
			

	// shows the dialog full screen, without the notification bar
	private void showDialogWithoutNotificationBar(String action, Bundle params) {
	    // Create the dialog
        WebDialog dialog = (
                new WebDialog.Builder(activity, Session.getActiveSession(), action, params))
	                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (TapTheFrog2Activity.TRACE)
							Log.i(TAG, "request onComplete values=" + values + ", error=" + error);
						// A user cancellation is not logged as a failure, and in either error case
						// nothing is reported to the game.
						if (error != null && !(error instanceof FacebookOperationCanceledException)) {
							if (TapTheFrog2Activity.TRACE)
								Log.e(TAG, "showDialogWithoutNotificationBar failed", error);
						}
						if (error == null){
							if (TapTheFrog2Activity.TRACE) {
								Log.i(TAG, "values.size()=" + values.size());
							}

					        // Recipients arrive as keys to[0], to[1] and so on; the loop stops at
					        // the first missing index, and values.size() bounds it because other
					        // keys share the bundle. For example, a bundle holding one other key
					        // plus to[0] and to[1] has size 3: indices 0 and 1 are added, index 2
					        // is missing, so count is 2.
					        List<String> recipients = new ArrayList<String>();
					        int count = 0;
					        for (int i = 0; i  < values.size(); i++){
					        	Object ob = values.get("to[" + i + "]");
					        	if(ob == null)break;
					        	recipients.add((String)ob);
					        	count++;
					        }
					        // The game is told only when at least one friend was picked.
					        if(count > 0){
	    						// call cpp onInviteEnd
					        	GameBridge.fbInviteEnd(recipients.toArray());
					        }
							return;
						}
				    }

                	})
                .build();
        // The fullscreen flag is set before show so the dialog opens without the notification bar.
        Window dialog_window = dialog.getWindow();
        dialog_window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    dialog.show();
	}
	private static void sendAppRequest() {
	}

	/**
	 * An empty subset counts as contained.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string))
                return false;
        }
        return true;
    }

	/**
	 * True while a facebookPost call is in progress; further calls are dropped, not queued, until
	 * it is reset.
	 */
	static boolean postProcessed = false;
	/**
	 * Indices 0 to 3 become the feed's link, picture, caption and description; the story name is
	 * fixed below.
	 */
	static String[] postParams = new String[5];
	private void facebookActualPost() {
		if(TapTheFrog2Activity.TRACE)Log.i(TAG, "facebookActualPost end");
		
		// Called only from facebookPost's authorized callback, so an open session is expected
		// here.
		Session session = Session.getActiveSession();
		
		List<String> permissions = session.getPermissions();
		// Without publish_actions it asks for the permission and shows no dialog;
		// onSessionStateChanged only logs, so the post waits for a later facebookPost call.
		if (!isSubsetOf(PERMISSIONS, permissions)) {
			if(TapTheFrog2Activity.TRACE)Log.i(TAG, "request permission");
	        Session.NewPermissionsRequest newPermissionsRequest = new Session
	            .NewPermissionsRequest(activity, PERMISSIONS)
	        	.setLoginBehavior(SessionLoginBehavior.SSO_WITH_FALLBACK);
	        session.requestNewPublishPermissions(newPermissionsRequest);
		} else {
			Bundle params = new Bundle();
			params.putString("link", postParams[0]);
			params.putString("picture", postParams[1]);
			params.putString("name", "Tap The Frog");
			params.putString("caption", postParams[2]);
			params.putString("description", postParams[3]);
		
			// call dialog on ui thread
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			        WebDialog feedDialog = (
			            new WebDialog.FeedDialogBuilder(activity,
			                Session.getActiveSession(),
			                params))
			            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
	
			                @Override
			                public void onComplete(Bundle values,
			                    FacebookException error) {
			                    if (error == null) {
			                        // When the story is posted, echo the success
			                        // and the post Id.
			                        final String postId = values.getString("post_id");
			                        if (postId != null) {
									if(TapTheFrog2Activity.TRACE)Log.i(TAG, "Posted story, id: "+postId);
			                        } else {
			                            // User clicked the Cancel button
									if(TapTheFrog2Activity.TRACE)Log.i(TAG, "Publish cancelled");
			                        }
			                    } else if (error instanceof FacebookOperationCanceledException) {
			                        // User clicked the "x" button
									if(TapTheFrog2Activity.TRACE)Log.e(TAG, "Publish cancelled", error);
			                        Toast.makeText(activity.getApplicationContext(), "Publish cancelled",
			                            Toast.LENGTH_SHORT).show();
			                    } else {
			                        // Generic, ex: network error
									if(TapTheFrog2Activity.TRACE)Log.e(TAG, "Error posting story", error);
									Toast.makeText(activity.getApplicationContext(), "Error posting story",
		                            Toast.LENGTH_SHORT).show();
			                    }
			                }
	
			            })
			            .build();
			        feedDialog.show();
				}
			});
		}
	}


    /**
     * Runs onAuthorized at once when the active session is open; otherwise it opens the session
     * for reading and runs onAuthorized from the status callback each time that callback reports
     * an open session. A null active session, or any other exception, is caught and logged.
     */
    private void checkAuthorized(final Runnable onAuthorized) {
    	try{
			if(TapTheFrog2Activity.TRACE)Log.i(TAG, "checkAuthorized");
	        Session session = Session.getActiveSession();
			if(TapTheFrog2Activity.TRACE)Log.i(TAG, "session="+session);
			if(TapTheFrog2Activity.TRACE)Log.i(TAG, "session.isOpened()="+session.isOpened());
	        if (!session.isOpened()) {
	            session.openForRead(new Session.OpenRequest(activity)
	            	.setCallback(new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state,
								Exception e) {
							if(TapTheFrog2Activity.TRACE)Log.i(TAG, "StatusCallback: session: " + session + ", e: "+e);
							if(session.isOpened()) {
								onAuthorized.run();
							}
						}
					})
				);
	        }else{
	        	onAuthorized.run();
	        }
	        // This is reset whether or not onAuthorized ran, and when the check throws, so a login
	        // still pending or failed does not block new facebookPost calls.
	        postProcessed = false;
    	}
    	catch (Exception e){
        	if(TapTheFrog2Activity.TRACE)Log.e(TAG, "checkAuthorized failed", e);
        	postProcessed = false;
    	}
    }

    public static void facebookPost(final String paramLink, final String paramImg, final String paramName, final String paramAction, final String paramText) {
    	// A call arriving while postProcessed is true is ignored, including its arguments.
    	if(!postProcessed){
    		postProcessed = true;
    		postParams[0] = paramLink;
    		postParams[1] = paramImg;
    		postParams[2] = paramName;
    		postParams[3] = paramAction;
    		postParams[4] = paramText;
	        // if need show dialog, post to ui thread
	        instance.checkAuthorized(new Runnable() {
				@Override
				public void run() {
			        instance.facebookActualPost();
		        	// Clears the guard once facebookActualPost returns, which may be before any
		        	// dialog is closed.
		        	postProcessed = false;
				}
	        });
    	}
	}

    /**
     * Returns the device's ANDROID_ID, "empty" when it is null or has length 0, or "android" when
     * reading it throws.
     */
    public static String getNumber(Activity activity) {
    	String androidId;
	    try {
			androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		    if(androidId== null || androidId.length()==0){
		    	androidId = "empty";
		    }
        } catch (Exception e) {
        	if (TapTheFrog2Activity.TRACE)
        		Log.e(TAG, "Failed get number", e);
        	androidId = "android";
        }
        return androidId;
    }

}
