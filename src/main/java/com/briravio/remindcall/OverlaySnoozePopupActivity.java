/*
 * Lets the user snooze one stored reminder by picking a delay from a dialog list. The reminder's
 * row id comes from the launching intent, and its fields are read from the database when the
 * activity is created. Tapping a delay adds that offset to the time the dialog was built. For
 * interval-based reminders it also writes the new time back to the row. It then replaces the alarm
 * for that id through ReminderManager and closes the database, the dialog and the activity.
 * Cancelling the dialog only finishes the activity.
 */
package com.briravio.remindcall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.utils.Constants;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class OverlaySnoozePopupActivity extends Activity {

    /**
     * Key of the reminder being snoozed. The click handler uses it both for the database update
     * and as the alarm's id.
     */
    private long rowId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the extra is absent, no dialog is built and this method does not finish the
        // activity; if no row matches, the database is closed and the activity finishes.
        if (getIntent().hasExtra("rowId")) {
            rowId = getIntent().getExtras().getLong("rowId");

            // The helper is left open while the dialog is showing. The click handler reuses this
            // instance and closes it; without a row it is closed at once.
            final RemindersDbAdapter mDbHelper = new RemindersDbAdapter(this);
            mDbHelper.open();
            Cursor reminder = mDbHelper.fetchReminder(rowId);
            if (reminder != null && reminder.moveToFirst()) {
                final String name = reminder.getString(reminder
                        .getColumnIndex("name"));
                final String number = reminder.getString(reminder.getColumnIndex("number"));
                reminder.getString(reminder.getColumnIndex("reminder_date_time"));
                final String notes = reminder.getString(reminder
                        .getColumnIndex("note"));
                final String interval = reminder.getString(reminder
                        .getColumnIndex("interval"));
                reminder.getString(reminder
                        .getColumnIndex("other"));
                final String type = reminder.getString(reminder
                        .getColumnIndex("type"));
                final int weekdays = reminder.getInt(reminder
                        .getColumnIndex("interval_sub"));
                reminder.close();

                // This pattern produces the stored reminder_date_time string. Locale.US keeps the
                // digits ASCII whatever the device locale.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                // The base time is taken once, when the dialog is built, not when the user taps.
                // Each tap mutates this same instance by adding the chosen offset to it.
                final Calendar calendar = Calendar.getInstance();

                // These labels are also the keys matched in the click handler, so changing one
                // here needs the same change there.
                final String[] duration = new String[]{"5 Min", "10 Min", "15 Min", "30 Min", "45 Min", "1 Hour", "2 Hours"};

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(new android.view.ContextThemeWrapper(this, R.style.myDialog));
                LayoutInflater inflater = (LayoutInflater) OverlaySnoozePopupActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = inflater.inflate(R.layout.list, null);
                alertDialog.setView(convertView);
                alertDialog.setTitle("Messages");
                // Back or an outside touch ends the activity and leaves both the stored reminder
                // and its alarm unchanged.
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                final ListView lv = (ListView) convertView.findViewById(R.id.lv);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, duration);

                lv.setAdapter(adapter);

                final AlertDialog snoozeAlertDialog = alertDialog.create();
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            final int position, long id) {
                        mDbHelper.open();

                        // The tapped row's label picks the offset. A label that matches no branch
                        // leaves the calendar at the base time.
                        String messageText = lv.getItemAtPosition(position).toString();
                        if (messageText.equalsIgnoreCase("5 Min")) {
                            calendar.add(Calendar.MINUTE, 5);
                        } else if (messageText.equalsIgnoreCase("10 Min")) {
                            calendar.add(Calendar.MINUTE, 10);
                        } else if (messageText.equalsIgnoreCase("15 Min")) {
                            calendar.add(Calendar.MINUTE, 15);
                        } else if (messageText.equalsIgnoreCase("30 Min")) {
                            calendar.add(Calendar.MINUTE, 30);
                        } else if (messageText.equalsIgnoreCase("45 Min")) {
                            calendar.add(Calendar.MINUTE, 45);
                        } else if (messageText.equalsIgnoreCase("1 Hour")) {
                            calendar.add(Calendar.HOUR, 1);
                        } else if (messageText.equalsIgnoreCase("2 Hours")) {
                            calendar.add(Calendar.HOUR, 2);
                        }

                        // For example, if the dialog was built at 14:50:00 and the user picks "15
                        // Min", this gives that day's date followed by 15:05:00.
                        String dateAndTime = sdf.format(calendar.getTime());

                        // Only interval-based reminders get their stored time moved
                        if (interval.equalsIgnoreCase("5 MIN") || interval.equalsIgnoreCase("10 MIN") ||
                                interval.equalsIgnoreCase("15 MIN") || interval.equalsIgnoreCase("30 MIN") ||
                                interval.equalsIgnoreCase("1 HOUR") || interval.equalsIgnoreCase("2 HOURS") ||
                                interval.equalsIgnoreCase("CUSTOM")) {
                            // Replaces the stored time string and millis. The remaining arguments
                            // write back the values read at creation, along with empty strings and
                            // NOT_ARCHIVE.
                            mDbHelper.updateReminder(rowId, number, notes, dateAndTime, interval, name, weekdays, "", "", Constants.NOT_ARCHIVE, type, calendar.getTimeInMillis());
                        }

                        ReminderManager reminderManager = new ReminderManager(OverlaySnoozePopupActivity.this);
                        // The old alarm for rowId is cancelled before the new one is set, so the
                        // snoozed time replaces it. This happens for every reminder type, whether
                        // or not the row was updated.
                        reminderManager.cancelAlarm(rowId);
                        reminderManager.setReminder(rowId, calendar);
                        mDbHelper.close();
                        // The dialog is dismissed before finish() so its window is not left
                        // attached to a finishing activity.
                        snoozeAlertDialog.dismiss();
                        finish();
                    }
                });

                snoozeAlertDialog.show();
            } else {
                if (reminder != null) {
                    reminder.close();
                }
                mDbHelper.close();
                finish();
            }
        }
    }
}
