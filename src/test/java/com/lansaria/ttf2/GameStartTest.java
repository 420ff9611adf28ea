/*
 * Checks what GameStart.start leaves behind: the first engine calls and native_start's arguments,
 * the content views, and the first alarm. lines() turns the recorded Engine calls into strings
 * such as "native_gl_resize(800, 480)", and the other tests use it too.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.view.View;
import android.view.ViewGroup;

import host.GameStart;
import libttf2.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	static List<String> lines() {
		List<String> lines = new ArrayList<String>();
		for (Engine.Call call : Engine.calls())
			lines.add(call.toString());
		return lines;
	}

	@Test
	public void startStartsTheEngineShowsTheGlViewAndSetsTheFirstAlarm() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();

		List<Engine.Call> calls = Engine.calls();
		// Only the first three calls and their order are checked; later calls may follow.
		assertEquals(Arrays.asList("native_start", "onGameCenterSignIn", "native_resume"),
				Arrays.asList(calls.get(0).name, calls.get(1).name, calls.get(2).name));
		assertEquals(Arrays.<Object>asList(activity.getApplicationInfo().sourceDir, activity.getAssets(),
				activity.getFilesDir().toString(), Locale.getDefault().toString(),
				FacebookHelper.getNumber(activity)), calls.get(0).args);

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of the content view is hidden, and the second, the GL view, is shown.
		assertEquals(View.GONE, content.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
		assertEquals(GlTTF2View.class, content.getChildAt(1).getClass());

		// Record 1 holds the first start in seconds, and the first alarm comes two days later; a
		// start at 1000 gives 173800 seconds, or 173800000 ms.
		long firstStart = SQLHelper.readRecord(1, activity);
		assertEquals((firstStart + 2 * 86400) * 1000, shadowOf(activity.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm().triggerAtTime);
	}
}
