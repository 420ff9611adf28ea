/*
 * Robolectric tests of AlarmService's reminder schedule and notifications. The first test
 * backdates the stored first-start time and checks the alarm that onReceive schedules next. The
 * second shows that an alarm notifies only while the activity is paused, and that the next resume
 * passes onAlarmTimer to the engine once.
 */
package com.lansaria.ttf2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lansaria.ttfHD.R;

import host.GameStart;
import libttf2.Engine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	/**
	 * Seconds in a day. First-start records are in seconds and alarm trigger times in
	 * milliseconds, hence the * 1000 below.
	 */
	private static final long DAY = 86400;

	@Test
	public void alarmsComeSevenAndSeventeenDaysAfterTheFirstStartAndNoneAfter() throws Exception {
		TapTheFrog2Activity activity = GameStart.<TapTheFrog2Activity>start().get();
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		// Removes the alarm that start scheduled from the shadow's queue, so later checks see only
		// what onReceive schedules.
		alarms.getNextScheduledAlarm();
		long now = System.currentTimeMillis() / 1000;

		for (int[] days : new int[][] {{3, 7}, {10, 17}}) {
			// A first start 3 days ago expects an alarm at day 7; one 10 days ago expects day 17.
			int firstStart = (int) (now - days[0] * DAY);
			SQLHelper.addOrUpdateRecord(1, firstStart, activity);
			new AlarmService().onReceive(activity, new Intent());
			assertEquals((firstStart + days[1] * DAY) * 1000, alarms.getNextScheduledAlarm().triggerAtTime);
		}
		// Twenty days after the first start, no further alarm is scheduled.
		SQLHelper.addOrUpdateRecord(1, (int) (now - 20 * DAY), activity);
		new AlarmService().onReceive(activity, new Intent());
		assertNull(alarms.getNextScheduledAlarm());
		// The activity is still resumed, so none of these receipts posts a notification.
		assertEquals(0, shadowOf(activity.getSystemService(NotificationManager.class)).size());
	}

	@Test
	public void alarmNotifiesWhileInactiveAndTheNextResumeTellsTheEngineOnce() throws Exception {
		ActivityController<TapTheFrog2Activity> controller = GameStart.start();
		TapTheFrog2Activity activity = controller.get();
		ShadowNotificationManager notifications =
				shadowOf(activity.getSystemService(NotificationManager.class));
		// Reuses the intent that the startup alarm would deliver.
		Intent alarm = shadowOf(shadowOf(activity.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm().operation).getSavedIntent();

		new AlarmService().onReceive(activity, alarm);
		assertEquals(0, notifications.size());

		controller.pause();
		new AlarmService().onReceive(activity, alarm);
		Notification notification = notifications.getNotification(0);
		assertEquals(activity.getString(R.string.app_name),
				notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(activity.getString(R.string.InvireMessage),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Posting the notification sets the show-dialog record to 1; the resume that tells the
		// engine clears it to 0.
		assertEquals(1, SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, activity));

		Engine.reset();
		controller.resume();
		// The second pause and resume adds no onAlarmTimer, so the engine is told once only.
		controller.pause().resume();
		assertEquals(Arrays.asList("native_resume()", "onAlarmTimer()", "native_pause()", "native_resume()"),
				GameStartTest.lines());
		assertEquals(0, SQLHelper.readRecord(AlarmService.DB_INDEX_SHOW_DIALOG, activity));
	}
}
