/*
 * Drives CreateReminder the way a user does, starting from a picked contact, a call-log entry or a
 * number passed in the intent, and checks the row it stores and the alarm it schedules. It covers
 * each fixed offset from now, a custom date and time, and the repeat popup. That popup keeps
 * weekdays as one digit per day from Sunday and stores them as a number, so leading zeros are
 * lost. It also checks that the form rejects a missing option or a past custom time, and that
 * CallLogActivity lists calls newest first and hands the picked number back to MainActivity.
 */
package com.briravio.remindcall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briravio.remindcall.adapters.CallLogAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating a reminder, from a picked contact or from the call log, with each timing option.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateReminderTest extends AppTestCase {

    /**
     * One minute in milliseconds, used to turn each option into its expected offset from now.
     */
    private static final long MINUTE = 60_000L;

    @Before
    public void setUp() {
        grantAll();
        // Two contacts, so the contact picker and the call log can show a name for either number.
        Contacts.install("5550100", "Dana Scully", "5550200", "Fox Mulder");
    }

    private static CreateReminder open(String number) {
        // The newTask extra is set to false in every test that uses this helper.
        Intent intent = new Intent(app(), CreateReminder.class).putExtra("number", number).putExtra("newTask", false);
        // visible() attaches the window, so views are laid out and clicks and popups behave as on
        // screen.
        return Robolectric.buildActivity(CreateReminder.class, intent).setup().visible().get();
    }

    private static long save(CreateReminder activity) {
        // Counts rows before and after the save instead of reading an id, so it detects exactly
        // one new row.
        int before = reminderCount();
        activity.findViewById(R.id.fabCreateReminder).performClick();
        assertEquals(before + 1, reminderCount());
        assertTrue(activity.isFinishing());
        // Returns the new row count as the id, which holds only while rows get ids 1, 2, 3 … with
        // none deleted in the test.
        return reminderCount();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The repeat popup of a CUSTOM reminder, opened from its repeat label. */
    private static View repeatPopup(CreateReminder activity) {
        // The repeat label is clicked only after CUSTOM is chosen; tvCustom is clicked first in
        // every case.
        click(activity.getWindow().getDecorView(), R.id.tvCustom);
        click(activity.getWindow().getDecorView(), R.id.tvRepeat);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static void pickDateAndTime(CreateReminder activity, Calendar when) {
        click(activity.getWindow().getDecorView(), R.id.btnDate);
        // Lets the fragment transaction run, so the picker dialog exists before it is looked up by
        // its tag.
        ShadowLooper.idleMainLooper();
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        // The positive button passes the updated date to the activity, as tapping it would.
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(activity.getWindow().getDecorView(), R.id.btnTime);
        ShadowLooper.idleMainLooper();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("timePicker")).getDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the time picker posted, so the chosen time is set before the caller saves.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aPickedContactGetsAReminderInFiveMinutes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.getWindow().getDecorView(), R.id.fab);
        click(main.getWindow().getDecorView(), R.id.fabContact);
        ShadowActivity shadowMain = shadowOf(main);
        Intent picker = shadowMain.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The result points at the contact with index 1, whose number 5550200 the next intent must
        // carry.
        shadowMain.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Contacts.phoneUri(1)));
        Intent create = shadowMain.getNextStartedActivity();
        assertEquals(CreateReminder.class.getName(), create.getComponent().getClassName());
        assertEquals("5550200", create.getStringExtra("number"));

        CreateReminder activity = Robolectric.buildActivity(CreateReminder.class, create).setup().visible().get();
        // The name shown on the form is resolved from the number through the contacts.
        assertEquals("Fox Mulder", ((TextView) activity.findViewById(R.id.tvName)).getText());
        ((TextView) activity.findViewById(R.id.txt_reminder_place)).setText("Return the files");
        click(activity.getWindow().getDecorView(), R.id.tv5Min);
        long start = System.currentTimeMillis();
        long id = save(activity);

        ContentValues row = reminder(id);
        assertEquals("5550200", row.getAsString("number"));
        assertEquals("Fox Mulder", row.getAsString("name"));
        assertEquals("Return the files", row.getAsString("note"));
        assertEquals("5 MIN", row.getAsString("interval"));
        assertEquals(0, (int) row.getAsInteger("isArchive"));
        long when = row.getAsLong("long_date_time");
        // Five minutes ahead with 2 s of slack: start + 300,000 ms.
        assertTrue(Math.abs(when - (start + 5 * MINUTE)) < 2000);
        // The text column is the same instant as long_date_time, formatted with FORMAT.
        assertEquals(FORMAT.format(when), row.getAsString("reminder_date_time"));
        assertEquals(when, alarmFor(id).triggerAtTime);
        // RESULT_OK is set for the activity that opened the form.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theMicAtTheEndOfTheFormFillsTheNoteBySpeech() {
        CreateReminder activity = open("5550100");
        View mic = activity.findViewById(R.id.imvSpeakInput);
        // The user scrolls the form to its end, then taps the mic where it shows.
        ((View) activity.findViewById(R.id.LinearLayout).getParent()).scrollTo(0, 10_000);
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        mic.getLocationInWindow(at);
        // The mic must lie fully inside the window vertically after the scroll, or a real tap
        // could not reach it.
        assertTrue(at[1] >= 0 && at[1] + mic.getHeight() <= mic.getRootView().getHeight());
        tap(mic);
        // The mic starts speech recognition for a result, and that result fills the note.
        ShadowActivity.IntentForResult speech = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());

        // Two candidates are returned; only the first one may end up in the note.
        ArrayList<String> heard = new ArrayList<>(List.of("Call back about the lease", "Call back about the least"));
        shadowOf(activity).receiveResult(speech.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("Call back about the lease",
                ((TextView) activity.findViewById(R.id.txt_reminder_place)).getText().toString());
    }

    @Test
    public void theCallLogListsTheNewestCallFirstAndHandsOnThePickedNumber() {
        long now = System.currentTimeMillis();
        // Each row gives number, call type, time and duration in seconds; 5550300 has no contact,
        // and the rows are not in time order.
        Calls.install(new Object[]{"5550300", CallLog.Calls.MISSED_TYPE, now - 3 * 3600_000L, 0},
                new Object[]{"5550200", CallLog.Calls.INCOMING_TYPE, now - 600_000L, 125},
                new Object[]{"5550100", CallLog.Calls.OUTGOING_TYPE, now - 86400_000L * 2, 40});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.getWindow().getDecorView(), R.id.fab);
        click(main.getWindow().getDecorView(), R.id.fabCall);
        Intent callLog = shadowOf(main).getNextStartedActivity();
        assertEquals(CallLogActivity.class.getName(), callLog.getComponent().getClassName());

        ActivityController<CallLogActivity> controller = Robolectric.buildActivity(CallLogActivity.class, callLog).setup().visible();
        // The user leaves the screen and comes back to it; Android then requeries each cursor
        // that the activity manages, so none may be closed.
        controller.pause().stop().restart().start().resume();
        CallLogActivity log = controller.get();
        for (Cursor cursor : shadowOf(log).getManagedCursors()) {
            assertFalse(cursor.isClosed());
        }
        RecyclerView list = (RecyclerView) log.findViewById(R.id.callLog_recycle_view);
        ShadowLooper.idleMainLooper();
        // The newest call comes first; Fox Mulder called 600,000 ms ago, shown as "10 Mins Ago".
        assertEquals("Fox Mulder", ((TextView) list.getChildAt(0).findViewById(R.id.tvCallerName)).getText());
        // 125 s is 2 minutes 5 seconds, shown as 00:02:05.
        assertEquals("00:02:05", ((TextView) list.getChildAt(0).findViewById(R.id.tvCallDuration)).getText());
        assertEquals("10 Mins Ago", ((TextView) list.getChildAt(0).findViewById(R.id.tvCallTime)).getText());
        // A number with no contact is shown as the number itself.
        assertEquals("5550300", ((TextView) list.getChildAt(1).findViewById(R.id.tvCallerName)).getText());
        assertEquals("Dana Scully", ((TextView) list.getChildAt(2).findViewById(R.id.tvCallerName)).getText());
        // A row shown for a call with a duration, then reused for a missed call, shows none.
        CallLogAdapter adapter = (CallLogAdapter) list.getAdapter();
        // A new holder is bound to a row with a duration and then to the missed call, the way a
        // recycled view is reused.
        CallLogAdapter.ViewHolder row = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1);
        // The missed call has duration 0, and the duration text left from the earlier bind is
        // cleared, not kept.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tvCallDuration)).getText().toString());
        // A call taken out of the list leaves the others.
        ArrayList<HashMap<String, String>> calls = log.getCallDetails();
        // A second adapter over the same list, so that removing from it leaves the list that is on
        // screen untouched.
        CallLogAdapter removable = new CallLogAdapter(calls, log);
        removable.remove(calls.get(0));
        assertEquals(2, removable.getItemCount());
        // The removal also takes the call out of the shared list, so its first entry is now
        // 5550300.
        assertEquals("5550300", calls.get(0).get("CallNumber"));

        // Row 1 is the missed call from 5550300.
        tapRow(list, 1);
        assertTrue(log.isFinishing());
        Intent result = shadowOf(log).getResultIntent();
        assertEquals("5550300", result.getStringExtra("result"));
        // Hands the log's result back to MainActivity, which then opens the form for that number.
        shadowOf(main).receiveResult(callLog, Activity.RESULT_OK, result);
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals("5550300", create.getStringExtra("number"));
    }

    @Test
    public void eachFixedOptionCountsFromNow() {
        int[] ids = {R.id.tv5Min, R.id.tv10Min, R.id.tv15Min, R.id.tv30Min, R.id.tv1Hour, R.id.tv2Hour};
        String[] labels = {"5 MIN", "10 MIN", "15 MIN", "30 MIN", "1 HOUR", "2 HOURS"};
        long[] minutes = {5, 10, 15, 30, 60, 120};
        // A new activity for each option, so no earlier choice carries over into the next save.
        for (int i = 0; i < ids.length; i++) {
            CreateReminder activity = open("5550100");
            click(activity.getWindow().getDecorView(), ids[i]);
            long start = System.currentTimeMillis();
            long id = save(activity);
            ContentValues row = reminder(id);
            assertEquals(labels[i], row.getAsString("interval"));
            // For example, 2 HOURS means start + 120 × 60,000 = start + 7,200,000 ms, with 2 s of
            // slack.
            assertTrue(labels[i], Math.abs(row.getAsLong("long_date_time") - (start + minutes[i] * MINUTE)) < 2000);
            // Fixed offsets schedule an alarm; their interval is not checked here.
            assertNotNull(alarmFor(id));
        }
    }

    @Test
    public void customStoresThePickedDateAndTime() {
        Calendar when = Calendar.getInstance();
        // Three days ahead at 09:05, so the picked time is sure to lie in the future.
        when.add(Calendar.DAY_OF_MONTH, 3);
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 5);
        CreateReminder activity = open("5550100");
        click(activity.getWindow().getDecorView(), R.id.tvCustom);
        pickDateAndTime(activity, when);
        long id = save(activity);

        ContentValues row = reminder(id);
        assertEquals("CUSTOM", row.getAsString("interval"));
        // The Calendar still carries the current seconds and milliseconds, which the pickers don't
        // set, so only a 16-character prefix of the formatted value is compared.
        assertTrue(row.getAsString("reminder_date_time").startsWith(FORMAT.format(when.getTime()).substring(0, 16)));
        assertEquals(row.getAsLong("long_date_time").longValue(), alarmFor(id).triggerAtTime);
    }

    @Test
    public void theRepeatPopupSetsDailyWeeklyMonthlyAndYearly() {
        // WEEKLY on Monday and Friday: one digit a day from Sunday, and a daily repeating alarm.
        CreateReminder activity = open("5550100");
        View popup = repeatPopup(activity);
        click(popup, R.id.tvWeekly);
        click(popup, R.id.tvMon);
        click(popup, R.id.tvFri);
        // Clicking Saturday twice toggles it on and then off again, so the label lists only Monday
        // and Friday.
        click(popup, R.id.tvSat);
        click(popup, R.id.tvSat);
        click(popup, R.id.btnSet);
        assertEquals("Repeat Weekly( Mon Fri )", ((TextView) activity.findViewById(R.id.tvRepeat)).getText().toString());
        long id = save(activity);
        assertEquals("WEEKLY", reminder(id).getAsString("interval"));
        // The digits Sun to Sat read 0100010; with the leading zero dropped the stored number is
        // 100010.
        assertEquals(100010, (int) reminder(id).getAsInteger("interval_sub"));
        // A weekly reminder fires daily, so each day can be checked against the chosen weekdays.
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(id).interval);

        activity = open("5550100");
        popup = repeatPopup(activity);
        click(popup, R.id.tvDaily);
        click(popup, R.id.btnSet);
        assertEquals("Repeat Daily", ((TextView) activity.findViewById(R.id.tvRepeat)).getText().toString());
        id = save(activity);
        assertEquals("DAILY", reminder(id).getAsString("interval"));
        assertEquals(AlarmManager.INTERVAL_DAY, alarmFor(id).interval);

        String[] kinds = {"MONTHLY", "YEARLY"};
        int[] views = {R.id.tvMonthly, R.id.tvYearly};
        for (int i = 0; i < kinds.length; i++) {
            Calendar when = Calendar.getInstance();
            // Two days ahead, so the picked date is in the future.
            when.add(Calendar.DAY_OF_MONTH, 2);
            activity = open("5550100");
            popup = repeatPopup(activity);
            click(popup, views[i]);
            click(popup, R.id.btnSet);
            pickDateAndTime(activity, when);
            id = save(activity);
            ContentValues row = reminder(id);
            assertEquals(kinds[i], row.getAsString("interval"));
            ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(id);
            assertEquals(row.getAsLong("long_date_time").longValue(), alarm.triggerAtTime);
            // Monthly and yearly reminders get a single alarm at the stored time, with no repeat
            // interval.
            assertEquals(0, alarm.interval);
        }
    }

    @Test
    public void weekdayDigitsSurviveReopeningTheRepeatPopup() {
        // Stored as 1001, which is 0001001 once padded to seven digits: Wednesday and Saturday.
        long id = insertReminder("5550100", "Dana Scully", "", "WEEKLY", System.currentTimeMillis(), 1001, 0);
        // An edit is opened by row id, passed as an int extra, instead of by number.
        Intent edit = new Intent(app(), CreateReminder.class).putExtra("rowId", (int) id);
        CreateReminder activity = Robolectric.buildActivity(CreateReminder.class, edit).setup().visible().get();
        // Wednesday and Saturday: the leading zeros that the stored number lost come back.
        assertEquals("Repeat Weekly( Wed Sat )", ((TextView) activity.findViewById(R.id.tvRepeat)).getText().toString());
        click(activity.getWindow().getDecorView(), R.id.tvRepeat);
        View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
        // Sunday is switched on and Wednesday off, which leaves Sunday and Saturday.
        click(popup, R.id.tvSun);
        click(popup, R.id.tvWed);
        click(popup, R.id.btnSet);
        assertEquals("Repeat Weekly( Sun Sat )", ((TextView) activity.findViewById(R.id.tvRepeat)).getText().toString());
        // Clicks save directly, because the helper expects a new row while an edit updates the
        // existing one.
        activity.findViewById(R.id.fabCreateReminder).performClick();
        // 1000001 is Sunday and Saturday, the same reading from Sunday as the stored number above.
        assertEquals(1000001, (int) reminder(id).getAsInteger("interval_sub"));
    }

    @Test
    public void aFixedOffsetWinsOverARepeatChosenBeforeIt() {
        CreateReminder activity = open("5550100");
        View popup = repeatPopup(activity);
        click(popup, R.id.tvDaily);
        click(popup, R.id.btnSet);
        // The fixed offset picked after the repeat replaces it, both in the label and in the
        // alarm.
        click(activity.getWindow().getDecorView(), R.id.tv15Min);
        long id = save(activity);
        assertEquals("15 MIN", reminder(id).getAsString("interval"));
        // Interval 0 shows that the alarm for the fixed offset does not repeat.
        assertEquals(0, alarmFor(id).interval);
    }

    @Test
    public void withoutAnOptionOrWithAPastCustomTimeNothingIsSaved() {
        CreateReminder activity = open("5550100");
        // Saving with no timing option chosen shows a toast, stores nothing and keeps the form
        // open.
        click(activity.getWindow().getDecorView(), R.id.fabCreateReminder);
        assertEquals("Please select reminder time", ShadowToast.getTextOfLatestToast());
        assertEquals(0, reminderCount());
        assertTrue(!activity.isFinishing());

        Calendar past = Calendar.getInstance();
        // Yesterday, so the custom time lies in the past.
        past.add(Calendar.DAY_OF_MONTH, -1);
        click(activity.getWindow().getDecorView(), R.id.tvCustom);
        pickDateAndTime(activity, past);
        click(activity.getWindow().getDecorView(), R.id.fabCreateReminder);
        // The toast text ends with a space, and the comparison is exact.
        assertEquals("You have not selected date and time ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, reminderCount());
        // No row was stored, so there is no alarm for id 1, the id the first row would have had.
        assertNull(alarmFor(1));
    }
}
