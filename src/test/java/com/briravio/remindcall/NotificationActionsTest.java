/*
 * Checks what the three actions of a posted reminder notification do, by sending their pending
 * intents and then driving the popup activities they start. setUp inserts a one-off reminder that
 * is due now and fires it through ReminderAlarmTest.fire. Each test therefore starts with a posted
 * notification whose call, sms and snooze actions sit at indexes 0 to 2. tap sends one action and
 * returns the activity it started, and dialogList reads the list in the dialog the popup activity
 * shows.
 */
package com.briravio.remindcall;

import android.Manifest;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import com.briravio.remindcall.adapters.RemindersDbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The call, sms and snooze actions of a reminder notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest extends AppTestCase {

    /**
     * Row id of the reminder, which ReminderAlarmTest.notification also uses, narrowed to int, as
     * the notification id.
     */
    private long id;
    private Notification notification;

    @Before
    public void setUp() {
        grantAll();
        id = insertReminder("5550100", "Dana Scully", "Ask about the report", "15 MIN", System.currentTimeMillis(), 0, 0);
        notification = ReminderAlarmTest.fire(id);
    }

    /** Taps the action, as the notification shade does, and returns the activity it starts. */
    private Intent tap(int action) throws Exception {
        // Sends the action's pending intent and idles the main looper so whatever it dispatches
        // runs before the started activity is read. The result is null if nothing started.
        notification.actions[action].actionIntent.send();
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedActivity();
    }

    private static ListView dialogList() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The list sits in the dialog's own layout under R.id.lv, so findViewById on the dialog
        // finds it.
        return (ListView) dialog.findViewById(R.id.lv);
    }

    @Test
    public void callOpensTheDialerAndClearsTheNotification() throws Exception {
        Intent dial = tap(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
        // The call action also cancels the notification.
        assertNull(ReminderAlarmTest.notification(id));
    }

    @Test
    public void smsSendsThePickedPresetToTheNumber() throws Exception {
        // Stored before the tap, because the list reads the presets when it is built; row 2 is the
        // one backed by message3.
        prefs().storeStringPreference("message3", "Driving, back soon");
        Intent popup = tap(1);
        assertEquals(OverlaySMSPopupActivity.class.getName(), popup.getComponent().getClassName());
        OverlaySMSPopupActivity activity = Robolectric.buildActivity(OverlaySMSPopupActivity.class, popup).setup().get();
        ListView list = dialogList();
        // Seven rows: the presets, then a last Custom row at index 6, which the custom test picks.
        assertEquals(7, list.getCount());
        // The rows are readable on the dialog's light background.
        TypedValue background = new TypedValue();
        ShadowDialog.getLatestDialog().getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        int text = ((TextView) list.getAdapter().getView(0, null, list)).getCurrentTextColor();
        // 4.5 to 1 is the WCAG contrast minimum for normal-size text.
        assertTrue(ColorUtils.calculateContrast(text, background.data) >= 4.5);
        // Position and id are both 2, which is the third row.
        list.performItemClick(null, 2, 2);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100", sms.getDestinationAddress());
        assertEquals("Driving, back soon", sms.getText());
        // Sending the message also finishes the popup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smsWithoutPermissionAsksAndSendsOnceGranted() throws Exception {
        shadowOf(app()).denyPermissions(Manifest.permission.SEND_SMS);
        // Clears any message recorded earlier, so the null check below can only see a send from
        // this test.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        OverlaySMSPopupActivity activity = Robolectric.buildActivity(OverlaySMSPopupActivity.class, tap(1)).setup().get();
        dialogList().performItemClick(null, 0, 0);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // Robolectric records the permission request without answering it, so the result callback
        // is invoked by hand below with the same code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Row 0 was picked and no message1 preference was stored, so the sent text is the string
        // resource.
        assertEquals(activity.getString(R.string.message1),
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void smsCustomOpensTheMessagingApp() throws Exception {
        OverlaySMSPopupActivity activity = Robolectric.buildActivity(OverlaySMSPopupActivity.class, tap(1)).setup().get();
        dialogList().performItemClick(null, 6, 6);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("smsto:5550100", compose.getDataString());
    }

    @Test
    public void snoozeSetsTheAlarmAgainAndMovesAOneOffReminder() throws Exception {
        Intent popup = tap(2);
        assertEquals(OverlaySnoozePopupActivity.class.getName(), popup.getComponent().getClassName());
        OverlaySnoozePopupActivity activity = Robolectric.buildActivity(OverlaySnoozePopupActivity.class, popup).setup().get();
        ListView list = dialogList();
        // Row 2 of the snooze list is the 15-minute choice.
        assertEquals("15 Min", list.getItemAtPosition(2));
        long start = System.currentTimeMillis();
        list.performItemClick(null, 2, 2);

        ContentValues row = reminder(id);
        long when = row.getAsLong("long_date_time");
        // Worked example: picked at start, the new time is start plus 900000 ms. The 2 s of slack
        // covers the time between reading the clock and the click.
        assertTrue(Math.abs(when - (start + 15 * 60_000L)) < 2000);
        assertEquals(FORMAT.format(when), row.getAsString("reminder_date_time"));
        // Firing archived this one-off reminder, and snoozing makes it active again.
        assertEquals(0, (int) row.getAsInteger("isArchive"));
        assertEquals(when, alarmFor(id).triggerAtTime);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anActionOfADeletedReminderOnlyClearsItsNotification() throws Exception {
        RemindersDbAdapter db = new RemindersDbAdapter(app()).open();
        db.deleteReminder(id);
        db.close();
        // Once the row is gone, the call action starts nothing but still clears the notification.
        assertNull(tap(0));
        assertNull(ReminderAlarmTest.notification(id));
    }
}
