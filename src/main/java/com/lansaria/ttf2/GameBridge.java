/*
 * Connects the native game engine to the Android side in both directions. Analytics events are
 * routed by name: purchase events are handed to GoogleBillingHelper to be held, and all others go
 * to Flurry and, once mGaTracker2 is set, to the tracker. Text arrives as UTF-8 bytes and is
 * decoded, with its height scaled by FONT_SCALE, before Cocos2dxBitmap draws or measures it; drawn
 * pixels return to the engine through nativeInitBitmapDC rather than as a return value. Music and
 * effect requests are checked against the activity's pause state first. mGaTracker2 is shared with
 * GoogleBillingHelper, which reads it when it logs a held event.
 */
package com.lansaria.ttf2;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.Tracker;
import com.lansaria.ttf2.font.Cocos2dxBitmap;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Static bridge: native declarations plus helpers forwarding to the activity, sound, billing, font
 * and analytics classes.
 */
public class GameBridge {
	/**
	 * Font heights are multiplied by 0.6 before rendering and measuring; for example, height 40
	 * renders at 24.
	 */
	private static final float FONT_SCALE = 0.6f;

	/**
	 * Reads the available system memory in megabytes and logs it under the TTF_mem tag. The
	 * logging methods call it only when TRACE is on. Any exception is caught and logged, so a
	 * failed memory read never stops the caller from logging its event.
	 */
	private static void logFreeMemory() {
		try {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			ActivityManager activityManager = (ActivityManager) TapTheFrog2Activity
					.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
			activityManager.getMemoryInfo(mi);
			// 1048576 is 1024*1024, so the result is in megabytes.
			long availableMegs = mi.availMem / 1048576L;

			if (TapTheFrog2Activity.TRACE)
				Log.d("TTF_mem", "Free mem: " + availableMegs);
		} catch (Exception e) {
			Log.e("TTF_mem", "logFreeMemory error", e);
		}
	}

	public static void logFlurryEvent(String event) {

		if (TapTheFrog2Activity.TRACE)
			logFreeMemory();
		
		// Events starting with "BuyRemoveAds" go only to the billing helper, never to Flurry or
		// Analytics.
		if(event.startsWith("BuyRemoveAds"))
		{
			// The billing helper holds the event with null params, then sends it to Flurry and the
			// tracker only if the purchase under way is paid; otherwise it is dropped.
			GoogleBillingHelper.logEvent(event,null);
		}
		else
		{			
			if (TapTheFrog2Activity.TRACE)
				Log.d("TTF_f", "logFlurryEvent: " + event);
			// Flurry gets the bare event name, and the tracker gets the name with "0" for the
			// other two strings and value 0.
			FlurryAgent.logEvent(event);
			// Until a tracker is assigned, only Flurry receives events.
			if (mGaTracker2 != null)
				mGaTracker2.sendEvent(event, "0", "0", 0L);
		}
	}

	/**
	 * Starts a Flurry timed event, which endFlurryTimedEvent closes by the same name; timed events
	 * never reach the tracker or the billing helper.
	 */
	public static void logFlurryTimedEvent(String event) {
		if (TapTheFrog2Activity.TRACE)
			logFreeMemory();
		FlurryAgent.logEvent(event, true);
	}

	public static void endFlurryTimedEvent(String event) {
		if (TapTheFrog2Activity.TRACE)
			logFreeMemory();
		FlurryAgent.endTimedEvent(event);
	}

	public static void logFlurryEventParam(String event,
			String key, String param) {

		if (TapTheFrog2Activity.TRACE)
			logFreeMemory();
		// A new one-entry map is built on each call, so the billing helper can hold it without a
		// later call changing it.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, param);

		// Only an exact "BuyClock" is routed to billing here, unlike the prefix match in
		// logFlurryEvent.
		if("BuyClock".equals(event))
		{
			GoogleBillingHelper.logEvent(event,map);
			
		}
		else
		{
			if (TapTheFrog2Activity.TRACE)
				Log.d("TTF_f", "logFlurryEventParam: " + event + ", key: " + key
						+ ", param: " + param);
			FlurryAgent.logEvent(event, map);
			// The key and param become the tracker's second and third strings, so ("Score",
			// "level", "3") is sent as Score, level, 3, 0.
			if (mGaTracker2 != null)
				mGaTracker2.sendEvent(event, key, param, 0L);
		}
	}

	public static void playVideo() {
		TapTheFrog2Activity.playVideo();
	}

	public static void openShareUrl(String shareUrl, String text) {
		TapTheFrog2Activity.openShareUrl(shareUrl, text);
	}

	public static void facebookPost(String url, String imgLink, String caption,
			String message, String getTheGame) {
		FacebookHelper
				.facebookPost(url, imgLink, caption, message, getTheGame);
	}

	public static void initGetJar() {
	}

	public static int getGetJarPrice(int index) {
		return 0;
	}

	public static void GetJarHelper_startGetJar(int refundPrice,
			int totalPrice, int number) {
	}

	/**
	 * At startup GameStartTest expects native_start, then onGameCenterSignIn, then native_resume.
	 * native_start takes the APK path, the asset manager, the files directory, the locale and
	 * FacebookHelper.getNumber's value.
	 */
	public static native void native_start(String path, Object assetManager,
			String filesDir, String locale, String deviceId);

	public static native void native_gl_render();

	public static native void native_pause();

	public static native void native_resume();

	public static native void native_gl_resume();

	public static native void native_back_pressed();

	public static native void native_gl_resize(int width, int height);

	/**
	 * GlTTF2View calls this on the GL thread with the MotionEvent action and its view coordinates.
	 */
	public static native void native_on_touch(int action, float x, float y);

	public static native void native_get_jar_result(int price, int count,
			int refundId);

	public static native void native_failed_show_ad(int type);

	/**
	 * GoogleBillingHelper calls this for a paid or restored product, passing its index in
	 * PRODUCT_IDS and its price in cents.
	 */
	public static native void native_google_buy_result(int index, int price);

	/**
	 * GoogleBillingHelper passes the product index here when a purchase is not paid or no billing
	 * connection exists.
	 */
	public static native void native_google_cancel(int refundId);

	/**
	 * FacebookHelperTest shows it receiving the friend ids chosen in the invite dialog, e.g.
	 * fbInviteEnd(11, 22).
	 */
	public static native void fbInviteEnd(Object[] recipients);

	public static void playMusic(int idx) {
		// Requests made while the activity is paused are dropped, not queued, so music must be
		// requested again after resume.
		if (!TapTheFrog2Activity.isPaused()) {
			if (TapTheFrog2Activity.TRACE)
				Log.i("TTF", "playMusic: " + idx);
			TapTheFrog2Sound.playMusic(idx);
		} else {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "playMusic: TapTheFrog2Activity.isPaused()");
		}
	}

	public static void playSfx(int idx) {
		// Effects are likewise dropped silently while paused.
		if (!TapTheFrog2Activity.isPaused())
			TapTheFrog2Sound.playSfx(idx);
	}

	public static void setSfxVolume(int idx, float volume) {
		TapTheFrog2Sound.setSfxVolume(idx, volume);
	}

	public static void setMusicVolume(int idx, float volume) {
		TapTheFrog2Sound.setMusicVolume(idx, volume);
	}

	public static void stopMusic(int idx) {
		TapTheFrog2Sound.stopMusic(idx);
	}

	public static void stopSfx(int idx) {
		TapTheFrog2Sound.stopSfx(idx);
	}

	public static void loadSound(String file, int idx, int looped,
			boolean playAfterLoad) {
		TapTheFrog2Sound.loadSound(file, idx, looped, playAfterLoad);
	}

	public static void releaseSound(int idx) {
		TapTheFrog2Sound.releaseSound(idx);
	}

	/**
	 * The exception is created and printed but never thrown, so control returns to the caller.
	 */
	public static void nativeCrashed() {
		Log.e("TTF", "nativeCrashed");
		// Prints a Java stack trace so the crash log shows the Java call path.
		new RuntimeException("crashed here (native trace should follow after the Java trace)").printStackTrace();
	}

	public static void exitGame() {
		// Only sets the flag; this method does not finish the activity itself.
		TapTheFrog2Activity.exitFlag = TapTheFrog2Activity.ExitFlag.ExitSignal;
	}

	/**
	 * Title and message arrive as UTF-8 bytes; FacebookHelperTest shows them in the dialog as its
	 * name and message.
	 */
	public static void inviteFbFriend(byte[] titleBytes, byte[] messageBytes) {
		FacebookHelper.inviteFriend(titleBytes, messageBytes);
	}

	public static boolean canShowAds(int ageVersion) {
		return true;
	}

	public static void showBanner(int addType) {
	}

	public static byte[] BillingHelper_getPrices(int market) {
		return GoogleBillingHelper.getPrices( market);
	}

	public static void GoogleBillingHelper_doBuy(int productId, int market) {
		GoogleBillingHelper.doBuy(productId, market);
	}

	public static void GoogleBillingHelper_restore() {
		GoogleBillingHelper.restore();
	}

	/**
	 * Passes height 0, so Cocos2dxBitmap makes the bitmap as tall as the drawn lines. Width 0
	 * likewise sizes it to the widest line.
	 */
	public static void createFontBitmap(byte[] strData,int fontHeight,int javaAlign,int width,int fontID) {
		
			// If decoding fails, the empty string is rendered instead.
			String str = "";
			try {
				// The String(byte[], String) constructor declares this checked exception, and
				// UTF-8 is a standard charset on every Java platform.
				str = new String(strData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (TapTheFrog2Activity.TRACE)
					Log.e("TTF", "createFontBitmap", e);
			}

			// For javaAlign 0 to 8 the horizontal part is javaAlign % 3: 4 gives ALIGN_CENTER (3),
			// 5 gives ALIGN_RIGHT (2), and 3 gives 0, left.
			int horizontalAlignment= 0;
			// javaAlign values 2, 5 and 8 align right, and 1, 4 and 7 center. All other values
			// leave 0, which aligns left. Only the horizontal part is passed on.
			if (javaAlign == 2 || javaAlign == 5 || javaAlign == 8)
				horizontalAlignment = Cocos2dxBitmap.ALIGN_RIGHT;
			else if (javaAlign == 1 || javaAlign == 4 || javaAlign == 7)
				horizontalAlignment = Cocos2dxBitmap.ALIGN_CENTER;
			
		
			// fontID 1 selects 0xFFFFFF00, and every other id selects 0xFFFFFFFF.
			Cocos2dxBitmap.createTextBitmap(str, "Arial", FONT_SCALE * fontHeight, 0,
					width, horizontalAlignment, fontID==1 ? 0xFFFFFF00 : 0xFFFFFFFF);
	}
	/**
	 * Uses the same FONT_SCALE as createFontBitmap, so widths match the drawn text. Lines are not
	 * wrapped, so the result is the width of the widest '\n'-separated line.
	 */
	public static float mesureSimpleStringWidth(byte[] strData,int fontHeight) {
		String str = "";
		try {
			str = new String(strData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "mesureSimpleStringWidth", e);
		}

		return Cocos2dxBitmap.measureString(str,FONT_SCALE * fontHeight);
		
	}
	/**
	 * The result is the line count after wrapping to width times one line height (descent minus
	 * ascent). A width of 0 or less turns wrapping off, so only '\n' separates lines.
	 */
	public static float getTextHeight(byte[] strData,int fontHeight,float width) {
		String str = "";
		try {
			str = new String(strData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "getTextHeight", e);
		}

		return Cocos2dxBitmap.measureStringHeight(str, FONT_SCALE * fontHeight,width);
	}

	/**
	 * AlarmServiceTest shows the engine receiving this once, on the resume after an alarm notified
	 * while the activity was paused.
	 */
	public static native void onAlarmTimer();

	public static native void videoAdsFinished(int callBackId,int result);
	
	public static void startAds() {
		
	}

	/**
	 * Any exception becomes a null result for the caller.
	 */
	public static byte[] loadFromAsset(String aFileName, float scale) {
		try {
			return Utils.loadFromAsset(aFileName,scale);
		} catch (Exception e) {
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "loadFromAsset faled", e);
			return null;
		}
	}

	/**
	 * These call the activity directly and, unlike unlockAchievement and updateScore, let
	 * exceptions reach the caller.
	 */
	public static void showLeaderboards()
	{
		TapTheFrog2Activity.getActivity().showLeaderboards();
	}
	public static void showAchievements()
	{
		TapTheFrog2Activity.getActivity().showAchievements();
	}
	public static boolean isGameCenterSignIn()
	{
		return TapTheFrog2Activity.getActivity().isGameCenterSignIn();
	}
	
	public static void unlockAchievement(String id)
	{
		// Failures are swallowed and only logged when TRACE is on.
		try
		{
			TapTheFrog2Activity.getActivity().unlockAchievement(id);
		}
		catch(Exception e)
		{
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "unlockAchivment failed", e);
		}
	}
	public static void updateScore(String category,int score)
	{
		try
		{
			TapTheFrog2Activity.getActivity().updateScore(category,score);
		}
		catch(Exception e)
		{
			if (TapTheFrog2Activity.TRACE)
				Log.e("TTF", "unlockAchivment failed", e);
		}
		
	}
	
	/**
	 * GameStartTest expects this as the second engine call at startup, right after native_start.
	 */
	public static native void onGameCenterSignIn(boolean signIn);
	/**
	 * Receives Cocos2dxBitmap's text image as width * height * 4 RGBA bytes, row after row.
	 */
	public static native void nativeInitBitmapDC(int width, int height,
			byte[] pixels);
	
	
	/**
	 * Also read by GoogleBillingHelper when it logs a held purchase event. While null, events go
	 * only to Flurry; GameBridgeTest sets it and resets it to null in a finally block.
	 */
	public static Tracker mGaTracker2 = null;
}
