package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.SystemClock;

import libttf2.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the game under Robolectric, its host here, the way Android starts an app: the manifest's
 * launcher activity through create, start, resume and window focus, with the engine stand-in
 * (libttf2.Engine). Run alone, it prints what the engine and the analytics stand-ins received.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private static final List<String> PRINTED_TAGS = Arrays.asList("TTF_engine", "FlurryAgent", "GAV2");

	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		PackageManager packageManager = app.getPackageManager();
		// The host's part that Robolectric leaves out: a device reports the APK's signing
		// certificate, and onCreate reads it. This one stands in for it.
		shadowOf(packageManager).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(app.getPackageName().getBytes())};
		// And a device's clock reads the real time: Robolectric's reads near zero in the app's
		// classes, which it instruments, while java.util.Calendar there reads the real time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

		Engine.reset();
		Intent launch = packageManager.getLaunchIntentForPackage(app.getPackageName());
		Class<T> activity = (Class<T>) Class.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(activity, launch).setup().windowFocusChanged(true);
	}

	@Test
	public void run() throws Exception {
		start();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (PRINTED_TAGS.contains(item.tag))
				System.out.println(item.tag + ": " + item.msg);
		}
	}
}
