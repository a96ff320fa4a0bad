/*
 * Taps a reminder row on the main screen and drives the popup window it opens: calling, sending a
 * preset or custom SMS, editing through CreateReminder, and deleting. setUp stores one
 * contact-backed reminder an hour ahead and sets its alarm, so edit and delete can be checked
 * against the alarm manager. It then builds a visible MainActivity whose first row is that
 * reminder. openPopup taps that row, and smsList goes one step further into the SMS dialog; each
 * call opens a fresh popup.
 */
package com.briravio.remindcall;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popup of a tapped reminder: call, SMS, edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderPopupTest extends AppTestCase {

    /**
     * Row id of the single reminder that every test works on.
     */
    private long id;
    private MainActivity main;

    @Before
    public void setUp() {
        grantAll();
        Contacts.install("5550100", "Dana Scully");
        id = insertReminder("5550100", "Dana Scully", "Call about the report", "CUSTOM",
                System.currentTimeMillis() + 3600_000, 0, 0);
        // Sets the alarm the way the app does, so deleting and editing can be checked against it.
        new ReminderManager(app()).setReminder(id, calendarOf(reminder(id).getAsLong("long_date_time")));
        // visible lets the list lay out its rows, which tapRow needs.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
    }

    private static java.util.Calendar calendarOf(long millis) {
        // Converts epoch millis to a Calendar in the default zone, the form that setReminder
        // takes.
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private View openPopup() {
        tapRow((RecyclerView) main.findViewById(R.id.reminder_recycle_view), 0);
        // The popup is read from the application shadow's latest popup window.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private ListView smsList() {
        // Clicking the SMS button in the popup opens a dialog whose list sits under R.id.lv.
        openPopup().findViewById(R.id.imvSendSMS).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(R.id.lv);
    }

    @Test
    public void callOpensTheDialerWithTheNumber() {
        View popup = openPopup();
        assertEquals("Dana Scully", ((TextView) popup.findViewById(R.id.tvPersonName)).getText());
        assertEquals("Call about the report", ((TextView) popup.findViewById(R.id.tvReminderDescription)).getText());
        popup.findViewById(R.id.imvMakeACall).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        // Starting the call also dismisses the popup.
        assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void smsSendsTheChosenPresetOrOpensTheMessagingAppForCustom() {
        ListView list = smsList();
        assertEquals(7, list.getCount());
        assertEquals("Custom", list.getItemAtPosition(6));
        // Stored after the list was built, this preference has no effect: the sent text is still
        // the message2 string resource, because the row texts were taken when the list was made.
        prefs().storeStringPreference("message2", "unused after the list was built");
        // Row 1 is the second preset.
        list.performItemClick(null, 1, 1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100", sms.getDestinationAddress());
        assertEquals(main.getString(R.string.message2), sms.getText());

        // A fresh popup and dialog, this time for the custom row at index 6.
        list = smsList();
        list.performItemClick(null, 6, 6);
        Intent compose = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("smsto:5550100", compose.getDataString());
    }

    @Test
    public void smsWithoutSendPermissionAsksForItAndSendsNothing() {
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        // Clears leftovers so the null check sees only sends from this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        smsList().performItemClick(null, 0, 0);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The permission request comes from the main activity and asks for SEND_SMS.
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void editShowsTheStoredValuesAndSavingUpdatesTheRowAndAlarm() {
        openPopup().findViewById(R.id.imvEdit).performClick();
        // Editing starts CreateReminder, and the test builds it from this same intent.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateReminder.class.getName(), edit.getComponent().getClassName());

        CreateReminder activity = Robolectric.buildActivity(CreateReminder.class, edit).setup().visible().get();
        // The stored text is a date, a space and a time, and the form shows the two halves on
        // separate buttons.
        String[] stored = reminder(id).getAsString("reminder_date_time").split(" ");
        assertEquals("Dana Scully", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Call about the report", ((TextView) activity.findViewById(R.id.txt_reminder_place)).getText().toString());
        assertEquals(stored[0], ((TextView) activity.findViewById(R.id.btnDate)).getText().toString());
        assertEquals(stored[1], ((TextView) activity.findViewById(R.id.btnTime)).getText().toString());

        // Choosing 30 minutes and saving should give a new time of about start plus 1800000 ms,
        // within 2 s.
        activity.findViewById(R.id.tv30Min).performClick();
        long start = System.currentTimeMillis();
        activity.findViewById(R.id.fabCreateReminder).performClick();
        // Still one row, so saving updated the reminder rather than adding a new one.
        assertEquals(1, reminderCount());
        ContentValues row = reminder(id);
        assertEquals("30 MIN", row.getAsString("interval"));
        assertTrue(Math.abs(row.getAsLong("long_date_time") - (start + 30 * 60_000L)) < 2000);
        assertEquals(row.getAsLong("long_date_time").longValue(), alarmFor(id).triggerAtTime);

        // Hands the edit's OK result back to the main screen; idling then lets the list refresh
        // before the row is read.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, new Intent());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.reminder_recycle_view);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(row.getAsString("reminder_date_time").split(" ")[1],
                ((TextView) list.getChildAt(0).findViewById(R.id.tvAlarmTime)).getText());
    }

    @Test
    public void deleteRemovesTheRowItsAlarmAndTheListEntry() {
        assertNotNull(alarmFor(id));
        openPopup().findViewById(R.id.imvDelete).performClick();
        // One click removes the row and cancels its alarm.
        assertNull(reminder(id));
        assertNull(alarmFor(id));
        // With the only reminder gone, the empty-state image shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imageLayout).getVisibility());
    }
}
