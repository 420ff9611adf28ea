/*
 * Robolectric tests of FacebookHelper through GameBridge's invite and post entry points, using the
 * Facebook Session and dialogs as the tests set them up. Helpers walk the latest dialog's view
 * tree to read its texts, fill its text field and click its buttons by label. The invite test
 * checks sign-in, the dialog text and which friend lists reach the engine. The post test checks
 * the publish permission request, the story fields, the logged share and the cancel toast.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;

import host.GameStart;
import libttf2.Engine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookHelperTest {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	@Before
	public void start() throws Exception {
		// Reset before GameStart, so each test begins with the session that start sets up, not one
		// opened by an earlier test.
		Session.setActiveSession(null);
		GameStart.start();
		// Clears the engine calls made during start, so lines() holds only what the test triggers.
		Engine.reset();
	}

	/** The text views of the dialog on show, buttons and fields included. */
	private static List<TextView> dialogViews() {
		List<TextView> views = new ArrayList<TextView>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
		return views;
	}

	/**
	 * Depth-first and parent before children, so views are listed in layout order.
	 */
	private static void collect(View view, List<TextView> views) {
		if (view instanceof TextView)
			views.add((TextView) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	private static List<String> dialogTexts() {
		List<String> texts = new ArrayList<String>();
		for (TextView view : dialogViews())
			texts.add(view.getText().toString());
		return texts;
	}

	/**
	 * Clicks every text view with this label, then idles the main looper so posted callbacks and
	 * dismissals run before the assertions.
	 */
	private static void click(String button) {
		for (TextView view : dialogViews())
			if (view.getText().toString().equals(button))
				view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fills every EditText in the invite dialog with the given comma-separated ids.
	 */
	private static void invite(String friends) {
		GameBridge.inviteFbFriend("Join me".getBytes(UTF8), "Play with me".getBytes(UTF8));
		for (TextView view : dialogViews())
			if (view instanceof EditText)
				view.setText(friends);
	}

	@Test
	public void inviteSignsInAndSendsTheChosenFriendsToTheEngine() {
		assertFalse(Session.getActiveSession().isOpened());

		invite("11, 22");
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(dialogTexts().containsAll(Arrays.asList("name: Join me", "message: Play with me")));
		click("Send");
		// The ids typed into the field reach the engine: "11, 22" arrives as fbInviteEnd(11, 22).
		assertEquals(Collections.singletonList("fbInviteEnd(11, 22)"), GameStartTest.lines());

		Engine.reset();
		// An empty friend list and a cancelled dialog both end without any engine call.
		invite("");
		click("Send");
		invite("33");
		click("Cancel");
		assertEquals(Collections.emptyList(), Engine.calls());
	}

	private static void post() {
		GameBridge.facebookPost("http://example.com", "http://example.com/frog.png", "Caption", "Description", "Get it");
	}

	@Test
	public void postAsksForPublishPermissionThenSharesTheStory() {
		Session session = Session.getActiveSession();
		Session.setActiveSession(null);
		post(); // fails without a session, and must not block the next post
		Session.setActiveSession(session);
		post();
		// With a session, the first post only asks for publish permission, so no dialog is shown
		// yet.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));

		post();
		assertTrue(dialogTexts().containsAll(Arrays.asList("link: http://example.com",
				"picture: http://example.com/frog.png", "name: Tap The Frog", "caption: Caption",
				"description: Description")));
		click("Share");
		// A share logs one entry under the WebDialog tag.
		assertEquals(1, GameBridgeTest.logged("WebDialog").size());

		post();
		click("Cancel");
		assertEquals("Publish cancelled", ShadowToast.getTextOfLatestToast());
		// A cancelled post shows a toast and logs nothing, so the count stays at 1.
		assertEquals(1, GameBridgeTest.logged("WebDialog").size());
	}
}
