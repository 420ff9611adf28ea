/*
 * Schedules a series of reminder notifications counted from the app's first start, which SQLHelper
 * stores in seconds under DB_INDEX_FIRST_START. setNextAlarm asks getNextAlarmTime for the next
 * due time and registers a wake-up broadcast back to this receiver. onReceive shows the
 * notification through doNotify when the broadcast carries a positive time, and then always
 * schedules the following alarm. The chain stops once getNextAlarmTime returns 0, and cancelAlarm
 * removes a pending alarm.
 */
package com.lansaria.ttf2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lansaria.ttfHD.R;

import java.util.Calendar;

public class AlarmService extends BroadcastReceiver
{

    public AlarmService()
    {
    }

    // constant
	private static final int DB_INDEX_FIRST_START = 1;
	public static final int DB_INDEX_SHOW_DIALOG = 2;
	private static final int NOTIFY_ID = 0;
	private static final String NAME_TIME = "time";
	private static final String NAME_MESSAGE = "message";
	private static final int SERVICE_FLAG = 0;

	/**
	 * 86400; times stay in whole seconds until setNextAlarm converts them to milliseconds.
	 */
	private static final long SECONDS_PER_DAY = 60 * 60 * 24;
	/**
	 * Gaps in days added in turn after the first reminder, which falls two days after first start,
	 * so reminders land on days 2, 7 and 17 and then stop.
	 */
	private final static int[] DaysAlarm    =  {5,10}; // days when alarm should raise
	public static final boolean Debug = false;

	private static PendingIntent sender;
	
	// create new intent from saved extra data
	private static PendingIntent getIntent(Context context, long alarmTime) {
		// Every call uses request code NOTIFY_ID with FLAG_CANCEL_CURRENT, so any existing
		// PendingIntent for this receiver is cancelled and replaced by one carrying the new
		// extras.
		Intent intent = new Intent(context, AlarmService.class);
		intent.putExtra(NAME_TIME, alarmTime);
		intent.putExtra(NAME_MESSAGE, context.getString(R.string.InvireMessage));
		sender = PendingIntent.getBroadcast(context, NOTIFY_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return sender;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // A broadcast without the time extra reads 0, so it shows nothing but still reschedules
        // below.
        long time = intent.getLongExtra(NAME_TIME, 0);
		if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "Service.onReceive: " + time);
        if(time > 0){
		    doNotify(context, intent);
        }
        // start new alarm
        setNextAlarm(context);
	}

	/**
	 * First start in seconds, shared with setNextAlarm; getNextAlarmTime reloads it from the
	 * database on every call.
	 */
	private static int firstTime;

	// get timer alarm time
	private static long getNextAlarmTime(Context context){
		long d = 0;
		firstTime = SQLHelper.readRecord(DB_INDEX_FIRST_START, context);

		// if first start - set current as first alarm
    		if(firstTime == 0){
    			if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "first start");
    			firstTime = (int) (System.currentTimeMillis()/1000);
    			SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, context);
    		}

    		// start + 10 seconds
    		float days = (float) (System.currentTimeMillis()/1000 + 10 - firstTime) / SECONDS_PER_DAY;
    		if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "days: " + days);
    		d = firstTime + SECONDS_PER_DAY*2;
    		long curTime = Calendar.getInstance().getTimeInMillis()/1000;
    		if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "curTime=" + curTime +  ", nextTime="+d);
    		int i = 0;
    		int daysIndex = 0;
    		// Walks the schedule until a due time lies in the future. For example, with first
    		// start F, d is F+2 days; if that has passed, it becomes F+7 days, then F+17 days;
    		// once both gaps are used, 0 is returned and no alarm is set.
    		while (i++ < 10){
    			if(d > curTime)	{
		    			if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "set next time: " + d);
		    			return d;
    			}
    			
    			if(daysIndex < DaysAlarm.length){
	    			int addDay = DaysAlarm[daysIndex++];
	    			if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "add day: "+addDay);
	    			d += addDay*SECONDS_PER_DAY;
    			}
    			else {
    				d = 0; //skeep alarm
    				return d;
    			}
    		}
		d = curTime + 10*SECONDS_PER_DAY;
		return d;
		
	}

	// start first alarm when app starts first  time
	public static void setFirstAlarm(Context context) {
		// save current time, as first start
		int firstTime = (int) (System.currentTimeMillis()/1000);
		// Overwrites any saved first start, whereas getNextAlarmTime writes only when none is
		// stored, so the schedule restarts from now; the local firstTime shadows the static field,
		// which is refreshed when getNextAlarmTime reloads it.
		SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, context);
			
		// register alarm
		setNextAlarm(context);
	}
	
	// set next alarm
	public static void setNextAlarm(Context context) {
		long time = getNextAlarmTime(context);
        // Converts to milliseconds for AlarmManager; a 0 meaning no alarm stays 0, so the check
        // below still works.
        time *= 1000;

		if(time == 0){
			if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "skeep set alarm");
			return;
		}
			
		// if time in the past
		if (time < Calendar.getInstance().getTimeInMillis()){
			if(TapTheFrog2Activity.TRACE)Log.w("TTF_am", "negative alarm");
			// Resets the saved first start to now so the next computation starts the schedule
			// over; the alarm is still set below with this time.
			firstTime = (int) (System.currentTimeMillis()/1000);
			SQLHelper.addOrUpdateRecord(DB_INDEX_FIRST_START, firstTime, context);
		}
		
		float delta = (float)time/1000 - (float)System.currentTimeMillis()/1000;
		float days = delta / SECONDS_PER_DAY;
		if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "----Set time: " + time + ", delta: " + days);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getIntent(context, time);

		// Cancelling first clears any alarm registered with a matching intent before the new one
		// is set.
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, time, pi);
	}	

	// cancel registered alarm
	public static void cancelAlarm(Context context) {
		if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "cancelAlarm");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Extras are not part of intent matching, so the time of 0 here still targets the
		// scheduled broadcast.
		am.cancel(getIntent(context, 0));
	}	

	// notification.
	public static void doNotify(Context context, Intent intent) {
		if(TapTheFrog2Activity.TRACE)Log.i("TTF_am", "doNotify : " + TapTheFrog2Activity.activityActive);
        {
        	// Notifies only while the activity is not active, after storing 1 under
        	// DB_INDEX_SHOW_DIALOG; otherwise nothing happens.
        	if(!TapTheFrog2Activity.activityActive){
        		SQLHelper.addOrUpdateRecord(DB_INDEX_SHOW_DIALOG, 1, context);
        		// notification
        		String message = context.getString(R.string.InvireMessage);
        		String title = context.getString(R.string.app_name);
        		if(intent != null) {
	        		String m = intent.getStringExtra(NAME_MESSAGE);
	        		// Falls back to the resource message when the intent is null or lacks the
	        		// extra.
	        		message = m != null ? m : message;
        		}
        		Intent notificationIntent = new Intent(context, TapTheFrog2Activity.class);
        		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
		                .setSmallIcon(R.drawable.ic_launcher)
		                .setAutoCancel(true)
		                .setTicker(message)
		                .setContentText(message)
		                .setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
		                .setWhen(System.currentTimeMillis())
		                .setContentTitle(title)
		                .setDefaults(Notification.DEFAULT_ALL);

                Notification notification = nb.getNotification();

		        PendingIntent contentIntent =
		                PendingIntent.getActivity(context, NOTIFY_ID, notificationIntent, 0);
		        // Sets the content again with a PendingIntent using request code NOTIFY_ID and
		        // flags 0, in place of the one given to the builder.
		        notification.setLatestEventInfo(context, title, message, contentIntent);
		        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				
				// Posting under NOTIFY_ID replaces any earlier reminder still shown.
				mNotificationManager.notify(NOTIFY_ID, notification);
        	}
        }
	}

}
