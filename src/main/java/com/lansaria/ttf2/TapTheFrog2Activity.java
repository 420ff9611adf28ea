/*
 * Hosts the game. onCreate sets up a full-screen window, analytics, a crash reporter, billing and
 * the alarm, loads the native library and starts the native engine through GameBridge, then places
 * a hidden intro video view under a full-screen GL view. Static entry points reach the live
 * activity through the weak reference in instance. Lifecycle and focus callbacks share paused,
 * hasFocus and exitFlag, so the native side resumes only when the activity is both resumed and
 * focused, and is not paused during exit. Play Games screens requested while signed out wait in
 * googlePlayState until sign-in succeeds.
 */
package com.lansaria.ttf2;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.lansaria.ttf2.font.Cocos2dxBitmap;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

import net.iharder.Base64;

public class TapTheFrog2Activity extends BaseGameActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

	/**
	 * Gates most logging here and in SQLHelper; the logs in getActivity, traceFreeMemory and the
	 * TTF_gl line in onResume print regardless.
	 */
	public static boolean TRACE = false;
	/**
	 * Set by recreateGl and consumed by the next onResume, which passes it to
	 * GlTTF2View.recreateGl and clears it.
	 */
	public static boolean needRecreateGl = false;
	/**
	 * A weak reference lets static callers reach the current activity without keeping a finished
	 * one alive; each onCreate replaces it.
	 */
	public static WeakReference<TapTheFrog2Activity> instance;
	public static boolean useLowResolutionVideo = false;
	/**
	 * Set by the first resumeAlarm after a resume and cleared by onPause, onDestroy and exitGame,
	 * so the alarm record is checked once per active period.
	 */
	public static boolean activityActive = false;
    public static enum ExitFlag {Non, ExitSignal, Exit};
    /**
     * Non is set in onCreate. Exit is set by exitGame and makes onPause and onWindowFocusChanged
     * skip native_pause and the paused bookkeeping.
     */
    public static ExitFlag exitFlag;
    /**
     * Cleared by onPause, onStop and exitGame and set by onStart and doResume. playVideo holds it
     * false until the video has started.
     */
    public static boolean enableGLRender = true;

    private static final int REQUEST_LEADERBOARD = 452;
    private static final int REQUEST_ACHIVMENT = 453;
    private static final String TAG_GC = "TTF_GC";

    private SharedPreferences mPrefs;
	private GlTTF2View myView;
	private VideoView videoView;
	/**
	 * paused tracks onPause and onResume, and hasFocus tracks window focus. doResume runs only
	 * when paused is false and hasFocus is true.
	 */
	private boolean paused = false; 
	private boolean hasFocus = false; 
	private FacebookHelper facebookHelper;

    enum GooglePlayState {None, SignIn, OpenLeaderboard, OpenAchivments}

    /**
     * Remembers which Play Games screen to open once a user-started sign-in succeeds; both sign-in
     * callbacks reset it to None.
     */
    private GooglePlayState googlePlayState = GooglePlayState.None;
    /**
     * Only the sign-in callbacks change this flag, and screens open only when it and isSignedIn
     * are both true.
     */
    private boolean signInSucceeded = false;


    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is added, or
        // requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.onCreate(savedInstanceState);
        // Statics live as long as the process, so each creation resets the exit and GL flags and
        // points instance at the new activity.
        exitFlag = ExitFlag.Non;
        needRecreateGl = false;
        instance = new WeakReference<TapTheFrog2Activity>(this);

        //start Google Analytics
        EasyTracker.getInstance().setContext(this);

        // Replaces the process-wide default handler, and hands each exception on to the handler it
        // replaces, so the process still ends as it would without this one.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                if (TapTheFrog2Activity.TRACE) Log.e("TTF", "uncaughtException", throwable);

                // Keeps at most three frames: i goes 0, 1, 2, and the break fires after the third
                // append, when i is 2.
                int i=0;
                StringBuilder sb = new StringBuilder();
                for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
                    sb.append(stackTraceElement.toString()).append("\n");
                    if (i > 1) {
                        break;
                    }
                    i++;
                }
                String stackTrace = sb.toString();
                // Traces longer than 150 characters are cut to their first 149, so a 200-character
                // trace is sent as 149 characters.
                if (stackTrace.length() > 150) {
                    stackTrace = stackTrace.substring(0,149);
                }


                EasyTracker.getTracker().sendEvent("uncaughtException", throwable.getMessage(), stackTrace, 0L);
                EasyTracker.getTracker().trackException(throwable.getMessage(), true);
                if (defaultHandler != null) defaultHandler.uncaughtException(thread, throwable);
            }
        });

		// On API 9 and later, a fixed landscape or portrait request is widened to its sensor
		// variant, so the device may flip between the two directions of that orientation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

        mPrefs = getPreferences(MODE_PRIVATE);
        facebookHelper = new FacebookHelper(this, mPrefs, savedInstanceState);

		try {
			// Computes a SHA digest of each signing certificate of the package and logs it in
			// Base64 only when TRACE is on; a missing package or algorithm is just logged.
			PackageInfo info = getPackageManager().getPackageInfo("com.lansaria.ttfHD", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
                if (TRACE) Log.i("PXR", Base64.encodeBytes(md.digest()));
			}
		} catch (PackageManager.NameNotFoundException e) {
            if (TRACE) Log.e("TTF", "getPackageInfo", e);
		} catch (NoSuchAlgorithmException e) {
            if (TRACE) Log.e("TTF", "getPackageInfo", e);
		}
		
		TapTheFrog2Sound.init();

		// The native library must be loaded before the first GameBridge native call below.
		System.loadLibrary("ttf2"); 
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // The package's sourceDir, the APK path, is handed to native_start, so without it
            // startup stops with a RuntimeException.
            applicationInfo = packageManager.getApplicationInfo("com.lansaria.ttfHD", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }

        GameBridge.native_start(applicationInfo.sourceDir, this.getAssets(), getFilesDir().toString(), Locale.getDefault().toString(), FacebookHelper.getNumber(this));


        // The video view is added first and the GL view second, so the GL view lies on top; later
        // code switches between them by visibility, not by order.
        videoView = new TTF2VideoView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		this.addContentView(videoView, params);

		myView = new GlTTF2View(this);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.addContentView(myView, params2);

		videoView.setVisibility(View.GONE);
		myView.setVisibility(View.VISIBLE);
        // Billing setup failures are caught and logged so the rest of onCreate still runs.
        try {
            GoogleBillingHelper googleBillingHelper = new GoogleBillingHelper();
            googleBillingHelper.init(this);
        } catch (Exception e) {
            if (TRACE) Log.e("TTF", "GoogleBillingHelper fail", e);
        }


        Cocos2dxBitmap.setContext(this);

		// Set alarm
		AlarmService.setFirstAlarm(this);

		// debug mode = enable log
        enableDebugLog(TRACE, TAG_GC);
    }

	/**
	 * True when there is no live activity, when it is between onPause and onResume, or when its
	 * window lacks focus.
	 */
	public static boolean isPaused(){
		TapTheFrog2Activity activity = getActivity();
		return activity == null || activity.paused || !activity.hasFocus; 
	}
	
	/**
	 * Logs an error when instance is unset or its referent has been cleared; in the cleared case
	 * the returned activity is null.
	 */
	public static TapTheFrog2Activity getActivity(){
        if (instance == null){
            Log.e("TTF", "tapTheFrog2Activity is null");
        }
		TapTheFrog2Activity activity = instance.get();
        if (activity == null){
            Log.e("TTF", "activity is null");
        }
		
		return activity;
	}

	/**
	 * When exitFlag is Non, this marks the activity paused, stops a playing intro and shows the
	 * game view, pauses the native side, and opens a timed analytics event that onResume ends.
	 * During exit only rendering and the GL view are paused.
	 */
	@Override
	protected void onPause()
	{
        if (TRACE) Log.i("TTF", "App.onPause()");
		super.onPause();
        
        facebookHelper.onPause();
        
		enableGLRender = false;
        
		myView.onPause();
		if (TapTheFrog2Activity.exitFlag == ExitFlag.Non) {
			paused = true;
            if(videoView.isPlaying()){
                videoView.stopPlayback();
                videoView.setVisibility(View.GONE);
                myView.setVisibility(View.VISIBLE);
            }
			GameBridge.native_pause();
            if (TRACE) Log.i("TTF", "onPause()");
			activityActive  = false;
            FlurryAgent.logEvent("Application turned to tray", true);
		}
	}

	/**
	 * A pending GL recreation is handed to GlTTF2View before its onResume, so the view sees it as
	 * it resumes. The native side resumes here only if the window already has focus; otherwise
	 * onWindowFocusChanged calls doResume when focus arrives, so whichever of the two comes last
	 * triggers it.
	 */
	@Override
	protected void onResume()
	{
        if (TRACE) Log.i("TTF", "App.onResume()");
		super.onResume();
		if(needRecreateGl){
            Log.i("TTF_gl","needRecreateGl");
			GlTTF2View.recreateGl = true;
			needRecreateGl = false;
		}
		myView.onResume();


        facebookHelper.onResume();
        
		paused = false;
		
		if (hasFocus) {
			doResume();
            if (TRACE) Log.i("TTF", "onResume()");
		}
        FlurryAgent.endTimedEvent("Application turned to tray");
	}

	/**
	 * Runs only once per active period because activityActive is set on entry. Record 2 is read as
	 * a flag: any value above 0, say 3, fires onAlarmTimer once and resets the record to 0, so the
	 * next period reads 0 and does nothing.
	 */
	public void resumeAlarm(){
		if(!activityActive)
		{
			activityActive = true;
			int toShow = SQLHelper.readRecord(2, this);
            if (TRACE) Log.i("TTF_am", "resumeAlarm: " + toShow);
			if(toShow > 0)
			{
				GameBridge.onAlarmTimer();
				SQLHelper.addOrUpdateRecord(2, 0, this);
			}
		}
	}
	
	/**
	 * Losing focus while not paused pauses the native side without setting paused, so regaining
	 * focus alone calls doResume again. During exit that pause is skipped.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        if (TRACE) Log.i("TTF", "onWindowFocusChanged: " + hasFocus);
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		
		if (hasFocus && !paused) {
			doResume();
		}
		
		if (TapTheFrog2Activity.exitFlag == ExitFlag.Non) {
			if (!hasFocus && !paused) {
                if (TRACE) Log.i("TTF", "native_pause");
				GameBridge.native_pause();
			}
		}
	}

    /**
     * Logs system, process and heap memory figures even when TRACE is off and catches any failure.
     * It needs a live activity to get the system service.
     */
    public static void traceFreeMemory(){
        try {
            MemoryInfo mi = new MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem / 1048576L is integer division, so 1,572,000,000 bytes prints as 1499.
            Log.i("TTF", "Free memory: " + mi.availMem/1048576L + " Mb, isLow: " + mi.lowMemory);

            Debug.MemoryInfo mems = new Debug.MemoryInfo();
            Debug.getMemoryInfo(mems);

            Log.i("TTF", "dalvikPss=" + mems.dalvikPss + ", dalvikPrivateDirty=" + mems.dalvikPrivateDirty + ", dalvikSharedDirty=" + mems.dalvikSharedDirty);
            Log.i("TTF", "nativePss=" + mems.nativePss + ", nativePrivateDirty=" + mems.nativePrivateDirty + ", nativeSharedDirty=" + mems.nativeSharedDirty);
            Log.i("TTF", "totalPss=" + mems.getTotalPss() + ", totalPrivateDirty=" + mems.getTotalPrivateDirty() + ", totalSharedDirty=" + mems.getTotalSharedDirty());

            // Dividing by a double keeps the fraction: 3,670,016 bytes shows as 3.50.
            double allocatedNativeHeap = Debug.getNativeHeapAllocatedSize() / 1048576.0;
            double heapSize = Debug.getNativeHeapSize() / 1048576.0;
            double heapFreeSize = Debug.getNativeHeapFreeSize() / 1048576.0;

            // Setting both the minimum and the maximum to two gives every value exactly two
            // decimals and rounds away any further digits.
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);

            Log.d("TTF", "debug. =================================");
            Log.d("TTF", "debug.heap native: allocated " + df.format(allocatedNativeHeap) + "MB of " + df.format(heapSize) + "MB (" + df.format(heapFreeSize) + "MB free)");
            // These divisions are long divisions, so the fraction is always .00. For example,
            // 66,584,576 bytes (63.5 MB) shows as 63.00.
            Log.d("TTF", "debug.memory: allocated: " + df.format(Runtime.getRuntime().totalMemory()/1048576) + "MB of " + df.format(Runtime.getRuntime().maxMemory()/1048576) + "MB (" + df.format(Runtime.getRuntime().freeMemory()/1048576) + "MB free)");

        } catch (Exception e) {
            Log.e("TTF", "traceFreeMemory", e);
        }

    }

    /**
     * Back closes the intro if it is on screen; otherwise the native game handles it.
     */
    @Override
    public void onBackPressed() {
        if(videoView.getVisibility() == View.VISIBLE){
            stopVideo();
        }else{
            GameBridge.native_back_pressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        facebookHelper.onSaveInstanceState(outState);
    }

    /**
     * A focused video view means the intro is up, because playVideo requests focus for it, so
     * playback stops and the game view shows before the native side resumes. resumeAlarm then
     * checks the pending alarm record.
     */
    private void doResume(){
		if(videoView.isFocused()){
			videoView.stopPlayback();
			videoView.setVisibility(View.GONE);
			myView.setVisibility(View.VISIBLE);
		}
		GameBridge.native_resume();
		enableGLRender = true;
		resumeAlarm();
	}
	
	/**
	 * activityActive is cleared so that the first resume of a new activity in the same process
	 * checks the alarm record again.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        
        facebookHelper.onDestroy();
        
        activityActive = false;
        GoogleBillingHelper.dispose();
	}

	/**
	 * Rendering is turned off before super.onStop and back on in onStart, and the two methods
	 * bracket the analytics session.
	 */
	@Override
	protected void onStop() {
        enableGLRender = false;
		super.onStop();
        FlurryAgent.endTimedEvent("Application Launched");
        FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAgent.logEvent("Application Launched", true);
        enableGLRender = true;
	}

	/**
	 * Sets Exit first so that any later pause or focus-loss callback skips native_pause. It then
	 * schedules the alarm again, finishes the activity and ends the process with System.exit(0).
	 */
	public static void exitGame() {
        if (TRACE) Log.i("TTF", "-- exitGame()");
        TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.Exit;
		activityActive = false;
		TapTheFrog2Activity activity = TapTheFrog2Activity.getActivity();
		AlarmService.setFirstAlarm(activity);		
		activity.finish();
        enableGLRender = false;
		System.exit(0);
	}

	/**
	 * Rendering is turned off at once, and the view work is posted to the UI thread. Rendering
	 * comes back on only after the video has started and the GL view is hidden.
	 * useLowResolutionVideo picks the intro file.
	 */
	public static void playVideo(){
        enableGLRender = false;
		
		TapTheFrog2Activity activity = getActivity();
		activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.videoView.setOnCompletionListener(activity);
				activity.videoView.setOnErrorListener(activity);
                activity.videoView.setKeepScreenOn(true);
				if(useLowResolutionVideo)
					activity.videoView.setVideoPath("android.resource://com.lansaria.ttfHD/raw/intro_low");
				else
					activity.videoView.setVideoPath("android.resource://com.lansaria.ttfHD/raw/intro");
                activity.videoView.start();
                // doResume checks focus on the video view to tell that the intro is still up.
                activity.videoView.requestFocus();
                activity.videoView.setVisibility(View.VISIBLE);
                activity.myView.setVisibility(View.GONE);

                TapTheFrog2Activity.enableGLRender = true;
            }
        });
		
	}

	/**
	 * A trailing asterisk on shareUrl is dropped and the encoded text is appended in its place:
	 * "q=*" with "hi there" gives "q=hi%20there". Without an asterisk the text is simply appended.
	 */
	public static void openShareUrl(String shareUrl, String text) {
		String url = shareUrl;
		if (shareUrl.endsWith("*")) {
			url = shareUrl.substring(0, shareUrl.length() - 1);
		}
		url = url + Uri.encode(text);

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		TapTheFrog2Activity activity = getActivity();
		activity.startActivity(browserIntent);
	}

    @Override
    public void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        if (TRACE) Log.i("onActivityResult", "Callback received : " + data);

        // Every result is passed to both the billing helper and facebookHelper, whatever its
        // request code.
        GoogleBillingHelper.handleActivityResult(request, response, data);
        
        facebookHelper.onActivityResult(request, response, data);
    }

	/**
	 * Only swaps visibility and moves focus to the GL view; it never calls stopPlayback. With
	 * focus gone from the video view, a later doResume no longer treats the intro as up.
	 */
	public static void stopVideo() {
		TapTheFrog2Activity activity = getActivity();
		activity.videoView.setVisibility(View.GONE);
		activity.myView.setVisibility(View.VISIBLE);
        activity.myView.requestFocus();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        if (TRACE) Log.d("TTF2", "onCompletion");
		stopVideo();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Any playback error returns to the game view, and returning false reports the error as
		// not handled here.
		stopVideo();
		return false;
	}
	
	public static void recreateGl(){
        if (TRACE) Log.i("TTF_gl", "---recreateGl");
		// Only records the request; the GL view is told on the next onResume.
		needRecreateGl = true;
	}

    /**
     * Clears any pending screen request and reports failure to the native side; the sign-in error
     * is only logged.
     */
    @Override
    public void onSignInFailed() {
        if (TRACE) Log.e(TAG_GC, "Sign-in failed.");
        signInSucceeded = false;
        GameBridge.onGameCenterSignIn(false);

        googlePlayState = GooglePlayState.None;

        ConnectionResult result = getSignInError();
        if (result == null) {
            if (TRACE) Log.e(TAG_GC, " getSignInError() = null");
        } else {
            if (TRACE) Log.e(TAG_GC, "getSignInError()=" + result);
            if (TRACE) Log.e(TAG_GC, "ErrorCode=" + result.getErrorCode());
        }
    }

    @Override
    public void onSignInSucceeded() {
        if (TRACE) Log.e(TAG_GC, "Sign-in succeeded.");
        signInSucceeded = true;
        GameBridge.onGameCenterSignIn(true);

        // A screen asked for while signed out opens now.
        GooglePlayState pending = googlePlayState;
        // State is cleared before a screen opens, so a repeated success callback finds None and
        // opens nothing a second time.
        googlePlayState = GooglePlayState.None;
        if (pending == GooglePlayState.OpenLeaderboard) showLeaderboards();
        else if (pending == GooglePlayState.OpenAchivments) showAchievements();
    }

    /**
     * Requires both that the games client reports signed in and that the last sign-in callback was
     * a success.
     */
    public boolean isGameCenterSignIn() {
        if (TRACE) Log.e(TAG_GC, "isGameCenterSignIn, signInSucceeded=" + signInSucceeded + ", isSignedIn()=" + isSignedIn());
        return isSignedIn() && signInSucceeded;
    }


    /**
     * When signed in, opens all leaderboards at once. Otherwise it records OpenLeaderboard and
     * starts a user-initiated sign-in on the UI thread, and onSignInSucceeded opens the screen
     * later; a failed sign-in drops the request.
     */
    public void showLeaderboards() {
        if (TRACE) Log.i(TAG_GC, "showLeaderboard: " + googlePlayState);
        if (googlePlayState != GooglePlayState.SignIn) {
            if (TRACE) Log.e(TAG_GC, "showLeaderboards, signInSucceeded=" + signInSucceeded + ", isSignedIn()=" + isSignedIn());
            if (isSignedIn() && signInSucceeded) {
                GameBridge.logFlurryEvent("Google Play Leaderboards");
                startActivityForResult(getGamesClient().getAllLeaderboardsIntent(), REQUEST_LEADERBOARD);
            } else {
                googlePlayState = GooglePlayState.OpenLeaderboard;
                GameBridge.logFlurryEvent("Google Play SignIn");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beginUserInitiatedSignIn();
                    }
                });


            }
        }
    }

    /**
     * Same flow as showLeaderboards, with OpenAchivments as the pending state and the achievements
     * screen as the target.
     */
    public void showAchievements() {
        if (googlePlayState != GooglePlayState.SignIn) {
            if (TRACE) Log.e(TAG_GC, "showAchievements, signInSucceeded=" + signInSucceeded + ", isSignedIn()=" + isSignedIn());
            if (isSignedIn() && signInSucceeded) {
                GameBridge.logFlurryEvent("Google Play Achievements");
                startActivityForResult(getGamesClient().getAchievementsIntent(), REQUEST_ACHIVMENT);
            } else {
                googlePlayState = GooglePlayState.OpenAchivments;

                GameBridge.logFlurryEvent("Google Play SignIn");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        beginUserInitiatedSignIn();
                    }
                });

            }
        }
    }

    /**
     * Checks only isSignedIn, not signInSucceeded. While signed out the unlock is dropped, not
     * queued.
     */
    public void unlockAchievement(String achivmentId) {
        if (!isSignedIn()){
            if (TRACE) Log.e(TAG_GC, "unlockAchivment, !isSignedIn");
        } else {
            getGamesClient().unlockAchievement(achivmentId);
        }
    }

    /**
     * Like unlockAchievement, this drops the score while signed out instead of keeping it for
     * later.
     */
    public void updateScore(String leaderboardId, int newScore) {
        if (!isSignedIn()) {
            if (TRACE) Log.e(TAG_GC, "updateScore, !isSignedIn");
        } else {
            getGamesClient().submitScore(leaderboardId, newScore);
        }
    }

}
