package com.briravio.remindcall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm that ReminderManager set and hands its reminder id ("_id") to
 * ReminderService, holding a wake lock until the service has done its work.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long rowId = intent.getExtras().getLong("_id");
        WakeReminderIntentService.acquireStaticLock(context);
        Intent serviceIntent = new Intent(context, ReminderService.class);
        serviceIntent.putExtra("_id", rowId);
        context.startService(serviceIntent);
    }
}
