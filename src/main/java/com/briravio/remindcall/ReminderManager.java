/*
 * Schedules and cancels alarm broadcasts to OnAlarmReceiver, one per reminder id. The reminder id,
 * cast to int, serves as the PendingIntent request code, which lets a later cancel or reschedule
 * find the same alarm.
 */
package com.briravio.remindcall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ReminderManager {

    private Context mContext;
    private AlarmManager mAlarmManager;

    public ReminderManager(Context context) {
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public void setReminder(long taskId, Calendar when) {
        Intent i = new Intent(mContext, OnAlarmReceiver.class);
        i.putExtra("_id", taskId);
        // cancelAlarm builds an intent with the same target and request code. PendingIntent
        // matching ignores extras, so that intent matches this one. FLAG_ONE_SHOT allows it to be
        // sent only once.
        PendingIntent pi = PendingIntent.getBroadcast(mContext, (int) taskId, i, PendingIntent.FLAG_ONE_SHOT);

        mAlarmManager.set(AlarmManager.RTC_WAKEUP, when.getTimeInMillis(), pi);
    }

    public void cancelAlarm(long reminderId) {
        Intent intent = new Intent(mContext, OnAlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(mContext,
                (int) reminderId
                , intent, 0);
        mAlarmManager.cancel(sender);
    }

    public void setRepetativeReminder(long taskId, Calendar when, String interval)
    {
        Intent i = new Intent(mContext, OnAlarmReceiver.class);
        i.putExtra("_id", taskId);
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent for this id and replaces its
        // extras rather than creating a new one.
        PendingIntent pi = PendingIntent.getBroadcast(mContext,
                (int)taskId, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // set repeating alarm that goes off every 24 hours
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                when.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pi);
    }
}
