/*
 * Checks TapTheFrog2Activity as GameStart launches it: lifecycle and focus changes reaching the
 * engine, the intro video swapping with the GL view, the share link opened in a browser, and the
 * crash handler reporting to GAV2 before handing the crash on. An Engine.reset() after a start
 * leaves only the calls the test itself causes.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import host.GameStart;
import libttf2.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapTheFrog2ActivityTest {
	@Test
	public void lifecycleReachesTheEngineUntilExit() throws Exception {
		ActivityController<TapTheFrog2Activity> controller = GameStart.start();
		Engine.reset();

		controller.pause();
		// Pausing is expected to clear the static enableGLRender flag.
		assertFalse(TapTheFrog2Activity.enableGLRender);
		controller.resume();
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		controller.get().onBackPressed();
		GameBridge.exitGame();
		controller.pause();

		// Traced: pause and resume give native_pause and native_resume, losing and regaining focus
		// give them again, back gives native_back_pressed, and after exitGame the last pause
		// reaches nothing.
		assertEquals(Arrays.asList("native_pause()", "native_resume()", "native_pause()", "native_resume()",
				"native_back_pressed()"), GameStartTest.lines());
	}

	@Test
	public void introVideoGivesWayToTheGlViewOnTouchBackEndOrError() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		VideoView video = (VideoView) content.getChildAt(0);
		// The content view holds the video first and the GL view second, and each way out of the
		// video must swap their visibility back.
		View gl = content.getChildAt(1);
		ShadowVideoView shadowVideo = shadowOf(video);
		Engine.reset();

		GameBridge.playVideo();
		assertEquals("android.resource://com.lansaria.ttfHD/raw/intro", shadowVideo.getVideoPath());
		assertTrue(video.isPlaying());
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(View.GONE, gl.getVisibility());
		video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(View.GONE, video.getVisibility());

		GameBridge.playVideo();
		activity.onBackPressed();
		assertEquals(View.VISIBLE, gl.getVisibility());
		// Back during the video only hides it: since the reset nothing, not even the touch or
		// back, reached the engine.
		assertEquals(Collections.emptyList(), Engine.calls());

		GameBridge.playVideo();
		shadowVideo.getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, gl.getVisibility());

		TapTheFrog2Activity.useLowResolutionVideo = true;
		GameBridge.playVideo();
		// The path is chosen during playVideo, so the flag is reset at once and later tests play
		// the full video.
		TapTheFrog2Activity.useLowResolutionVideo = false;
		assertEquals("android.resource://com.lansaria.ttfHD/raw/intro_low", shadowVideo.getVideoPath());
		assertEquals(View.GONE, gl.getVisibility());
		shadowVideo.getOnErrorListener().onError(null, 1, 0);
		assertEquals(View.VISIBLE, gl.getVisibility());
	}

	@Test
	public void openShareUrlOpensABrowserWithTheEncodedText() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();

		GameBridge.openShareUrl("http://example.com/share?t=*", "I scored 10!");

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The asterisk is replaced by the URL-encoded text, with spaces as %20 and the exclamation
		// mark kept.
		assertEquals("http://example.com/share?t=I%20scored%2010!", intent.getDataString());
	}

	/**
	 * Feeds a crash with five frames of className to the default handler and returns the trace
	 * sent in the first GAV2 line, between its fixed prefix and the trailing ", 0"; the second
	 * line must report the exception as fatal.
	 */
	private static String reportedTrace(String className) {
		RuntimeException crash = new RuntimeException("boom");
		StackTraceElement[] frames = new StackTraceElement[5];
		for (int i = 0; i < frames.length; i++)
			frames[i] = new StackTraceElement(className, "m" + i, "F.java", i);
		crash.setStackTrace(frames);
		ShadowLog.clear();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread(), crash);
		assertEquals("trackException: boom, fatal: true", ShadowLog.getLogsForTag("GAV2").get(1).msg);
		String sent = ShadowLog.getLogsForTag("GAV2").get(0).msg;
		String prefix = "sendEvent: uncaughtException, boom, ";
		assertTrue(sent, sent.startsWith(prefix) && sent.endsWith(", 0"));
		return sent.substring(prefix.length(), sent.length() - ", 0".length());
	}

	@Test
	public void uncaughtExceptionIsReportedWithThreeFramesCutTo149CharactersThenHandedOn() throws Exception {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		// Installed before start so the handler the game sets up can hand crashes on to it; each
		// of the two crashes below adds one entry.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
		GameStart.start();

		assertEquals("a.B.m0(F.java:0)\na.B.m1(F.java:1)\na.B.m2(F.java:2)\n", reportedTrace("a.B"));
		String longName = "com.lansaria.ttf2.AVeryLongClassNameForTheUncaughtExceptionTest";
		String frame = longName + ".m0(F.java:0)\n";
		// Each long frame line is 77 characters (63 for the class, 14 after it), so two make 154;
		// cutting to 149 drops the second's last five characters, and no third frame appears.
		assertEquals((frame + frame.replace("m0(F.java:0", "m1(F.java:1")).substring(0, 149),
				reportedTrace(longName));
		assertEquals(2, handedOn.size());
	}
}
