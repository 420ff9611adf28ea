/*
 * Tests GlTTF2View's renderer callbacks and how it hands work to the GL thread. The first test
 * calls the renderer methods directly on the test thread. The second drives the activity through
 * pause and resume and sends a touch, then polls the recorded engine calls, because queued events
 * run later on the GL thread.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import host.GameStart;
import libttf2.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GlTTF2ViewTest {
	private static GlTTF2View glView(TapTheFrog2Activity activity) {
		// The GL view is the content view's second child, as GameStartTest checks.
		return (GlTTF2View) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
	}

	/** Waits for a call that the GL thread makes. */
	private static void awaitCall(String line) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, before the assertion fails listing
		// the calls seen.
		for (int i = 0; i < 100 && !GameStartTest.lines().contains(line); i++)
			Thread.sleep(50);
		assertTrue(line + " in " + GameStartTest.lines(), GameStartTest.lines().contains(line));
	}

	@Test
	public void rendererResizesRendersWhileEnabledAndResumesAfterALostContext() throws Exception {
		GlTTF2View view = glView(GameStart.<TapTheFrog2Activity>start().get());
		Engine.reset();

		// The first surface creation is not reported; the second one, at the end, sends
		// native_gl_resume.
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 800, 480);
		view.onDrawFrame(null);
		// With rendering disabled, the second draw reaches nothing, so native_gl_render is
		// recorded once.
		TapTheFrog2Activity.enableGLRender = false;
		view.onDrawFrame(null);
		view.onSurfaceCreated(null, null);

		assertEquals(Arrays.asList("native_gl_resize(800, 480)", "native_gl_render()", "native_gl_resume()"),
				GameStartTest.lines());
	}

	@Test
	public void recreateGlAndTouchReachTheEngineOnTheGlThread() throws Exception {
		ActivityController<TapTheFrog2Activity> controller = GameStart.start();
		GlTTF2View view = glView(controller.get());

		TapTheFrog2Activity.recreateGl();
		// onResume finds the flag set by recreateGl, clears it and queues native_gl_resume.
		controller.pause().resume();
		assertFalse(GlTTF2View.recreateGl);
		awaitCall("native_gl_resume()");

		// ACTION_DOWN is 0, so the engine gets action 0 and the coordinates as floats.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		awaitCall("native_on_touch(0, 10.0, 20.0)");
	}
}
