package libttf2;

import android.util.Log;

import com.lansaria.ttf2.GameBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native engine, libttf2, which is not in the project: a Robolectric
 * shadow of GameBridge's native methods. It records each call that it receives, in order, with its
 * arguments (the items of an Object[] one by one), and logs each as one line under the tag
 * TTF_engine, a byte[] shown by its length. It computes nothing and calls nothing back.
 */
@Implements(GameBridge.class)
public class Engine {
	private static final String TAG = "TTF_engine";
	private static final List<Call> calls = new ArrayList<Call>();

	public static final class Call {
		public final String name;
		public final List<Object> args;

		Call(String name, List<Object> args) {
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(name).append('(');
			for (int i = 0; i < args.size(); i++) {
				Object arg = args.get(i);
				sb.append(i > 0 ? ", " : "").append(
						arg instanceof byte[] ? "byte[" + ((byte[]) arg).length + "]" : arg);
			}
			return sb.append(')').toString();
		}
	}

	/** The calls received so far, in order. */
	public static List<Call> calls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** Forgets the calls received: GameStart calls it, as each start loads the engine anew. */
	public static void reset() {
		synchronized (calls) {
			calls.clear();
		}
	}

	private static void record(String name, Object... args) {
		List<Object> items = new ArrayList<Object>();
		for (Object arg : args) {
			if (arg instanceof Object[])
				items.addAll(Arrays.asList((Object[]) arg));
			else
				items.add(arg);
		}
		Call call = new Call(name, items);
		synchronized (calls) {
			calls.add(call);
		}
		Log.i(TAG, call.toString());
	}

	@Implementation
	protected static void native_start(String path, Object assetManager, String filesDir,
			String locale, String deviceId) {
		record("native_start", path, assetManager, filesDir, locale, deviceId);
	}

	@Implementation
	protected static void native_gl_render() {
		record("native_gl_render");
	}

	@Implementation
	protected static void native_pause() {
		record("native_pause");
	}

	@Implementation
	protected static void native_resume() {
		record("native_resume");
	}

	@Implementation
	protected static void native_gl_resume() {
		record("native_gl_resume");
	}

	@Implementation
	protected static void native_back_pressed() {
		record("native_back_pressed");
	}

	@Implementation
	protected static void native_gl_resize(int width, int height) {
		record("native_gl_resize", width, height);
	}

	@Implementation
	protected static void native_on_touch(int action, float x, float y) {
		record("native_on_touch", action, x, y);
	}

	@Implementation
	protected static void native_get_jar_result(int price, int count, int refundId) {
		record("native_get_jar_result", price, count, refundId);
	}

	@Implementation
	protected static void native_failed_show_ad(int type) {
		record("native_failed_show_ad", type);
	}

	@Implementation
	protected static void native_google_buy_result(int index, int price) {
		record("native_google_buy_result", index, price);
	}

	@Implementation
	protected static void native_google_cancel(int refundId) {
		record("native_google_cancel", refundId);
	}

	@Implementation
	protected static void fbInviteEnd(Object[] recipients) {
		record("fbInviteEnd", (Object) recipients);
	}

	@Implementation
	protected static void onAlarmTimer() {
		record("onAlarmTimer");
	}

	@Implementation
	protected static void videoAdsFinished(int callBackId, int result) {
		record("videoAdsFinished", callBackId, result);
	}

	@Implementation
	protected static void onGameCenterSignIn(boolean signIn) {
		record("onGameCenterSignIn", signIn);
	}

	@Implementation
	protected static void nativeInitBitmapDC(int width, int height, byte[] pixels) {
		record("nativeInitBitmapDC", width, height, pixels);
	}
}
