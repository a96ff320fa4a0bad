/*
 * Drives CallTrackerService through the phone-state and outgoing-call broadcasts that Android
 * sends, then checks what the service does with each call. It shows a note popup for a number that
 * has an unarchived reminder and closes it when the call ends. Depending on the preference
 * switches, it posts an end-of-call notification that offers a new reminder, or it stores an
 * automatic reminder and texts the caller after a missed call. The service is created and started
 * in setUp, and each helper idles the main looper so that receivers have run before anything is
 * asserted.
 */
package com.briravio.remindcall;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Call tracking by CallTrackerService: call notes, end-of-call and missed-call handling.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTrackingTest extends AppTestCase {

    private ShadowTelephonyManager phone;
    private ServiceController<CallTrackerService> service;

    @Before
    public void setUp() {
        grantAll();
        // Maps 5550100 to a contact name, which the popup, the notification title and the
        // automatic reminder all show.
        Contacts.install("5550100", "Dana Scully");
        phone = shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE));
        // Started once here; one test starts it again and another replaces it, to check that each
        // call is still handled only once.
        service = Robolectric.buildService(CallTrackerService.class).create().startCommand(0, 1);
        // Clears the services recorded so far, including the one just started, so the tests begin
        // with an empty list.
        shadowOf(app()).clearStartedServices();
    }

    /** The phone moves to the state and says so by broadcast, as Android does. */
    private void state(int state, String number) {
        // The shadow holds the new state and the incoming number for the service to read; the
        // broadcast only announces the change.
        phone.setCallState(state, number);
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Runs the queued broadcast receivers now, so that the effects of the state change exist
        // before the next assertion.
        ShadowLooper.idleMainLooper();
    }

    private void dial(String number) {
        // An outgoing call gets its number from this broadcast, since the following off-hook state
        // carries none.
        app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        ShadowLooper.idleMainLooper();
        state(TelephonyManager.CALL_STATE_OFFHOOK, null);
    }

    private static Notification endOfCallNotification() {
        // Returns the notification posted with id 1, or null when there is none; the notification
        // tests rely on that null.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** The note popup the service started, created as Android would; null when none was started. */
    private static CallNotePopup notePopup() {
        // Takes the next recorded activity start, so a second call to this helper sees only the
        // popup started after the first.
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started == null) return null;
        assertEquals(CallNotePopup.class.getName(), started.getComponent().getClassName());
        // Builds the popup from the intent the service sent, so the note, name and colour come
        // from its extras exactly as on a device.
        return Robolectric.buildActivity(CallNotePopup.class, started).setup().get();
    }

    @Test
    public void anAnsweredIncomingCallShowsTheNoteUntilItEndsThenOffersAReminder() {
        insertReminder("5550100", "Dana Scully", "Ask about the report", "CUSTOM", System.currentTimeMillis(), 0, 0);
        prefs().storeStringPreference("notes_background_color", "#82B926");
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        CallNotePopup popup = notePopup();
        assertEquals("Ask about the report", ((TextView) popup.findViewById(R.id.tvNote)).getText());
        assertEquals("Dana Scully", ((TextView) popup.findViewById(R.id.tvNoteName)).getText());
        // The note background takes its colour from the notes_background_color preference.
        assertEquals(Color.parseColor("#82B926"), ((ColorDrawable) popup.findViewById(R.id.noteLayout).getBackground()).getColor());

        state(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // Answering keeps the note on screen; only the change to idle closes it.
        assertFalse(popup.isFinishing());
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(popup.isFinishing());

        Notification notification = endOfCallNotification();
        assertEquals("Dana Scully", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Click here to set reminder", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification opens CreateReminder with the caller's number in the CallNumber
        // extra.
        Intent create = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CreateReminder.class.getName(), create.getComponent().getClassName());
        assertEquals("5550100", create.getStringExtra("CallNumber"));
        // The end of an answered call only offers a reminder and stores none; the one row is the
        // reminder inserted above.
        assertEquals(1, reminderCount());
    }

    @Test
    public void anOutgoingCallShowsTheNoteUntilItEnds() {
        insertReminder("5550100", "Dana Scully", "Ask about the report", "CUSTOM", System.currentTimeMillis(), 0, 0);
        dial("5550100");
        CallNotePopup popup = notePopup();
        assertEquals("Ask about the report", ((TextView) popup.findViewById(R.id.tvNote)).getText());
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(popup.isFinishing());
        assertNotNull(endOfCallNotification());
    }

    @Test
    public void noNoteWithoutAnUnarchivedReminderOrWhenNotesAreOff() {
        // The only reminder for 5550100 is archived (last argument 1), so dialling it must not
        // show a note.
        insertReminder("5550100", "Dana Scully", "archived", "5 MIN", System.currentTimeMillis(), 0, 1);
        insertReminder("5550200", "Fox", "a note", "CUSTOM", System.currentTimeMillis(), 0, 0);
        dial("5550100");
        assertNull(notePopup());
        // Ends the first call before the second one, so each check sees its own call.
        state(TelephonyManager.CALL_STATE_IDLE, null);

        // With isNotesShown off, even the unarchived reminder for 5550200 shows no note.
        prefs().storeBooleanPreference("isNotesShown", false);
        dial("5550200");
        assertNull(notePopup());
    }

    @Test
    public void theNotificationSwitchesDecideWhichCallEndsOfferAReminder() {
        // The switches pile up: incomingUI and outgoingUI stay off for the rest of the test, so
        // each later call checks one more case.
        prefs().storeBooleanPreference("incomingUI", false);
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        state(TelephonyManager.CALL_STATE_OFFHOOK, null);
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(endOfCallNotification());

        prefs().storeBooleanPreference("outgoingUI", false);
        dial("5550100");
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(endOfCallNotification());

        prefs().storeBooleanPreference("missedUI", false);
        // Ringing followed by idle with no off-hook state in between is the missed-call case.
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(endOfCallNotification());

        prefs().storeBooleanPreference("missedUI", true);
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertNotNull(endOfCallNotification());
        // None of these calls stores a reminder, since isAutoRemindEnable is not set in this test.
        assertEquals(0, reminderCount());
    }

    @Test
    public void aMissedCallWithAutomaticReminderStoresOneAndTextsTheCaller() {
        prefs().storeBooleanPreference("isAutoRemindEnable", true);
        // A default of 30 gives the interval label "30 MIN" and a trigger time 30 × 60,000 =
        // 1,800,000 ms after the call ends.
        prefs().storeIntegerPreference("DefaultReminderTime", 30);
        prefs().storeBooleanPreference("isMsgOnMissedCall", true);
        prefs().storeStringPreference("DefaultMessageOnMissedCall", "In a meeting");
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        long start = System.currentTimeMillis();
        state(TelephonyManager.CALL_STATE_IDLE, null);

        assertEquals(1, reminderCount());
        // Id 1 is the first row of the database, which holds no other reminder in this test.
        ContentValues row = reminder(1);
        assertEquals("5550100", row.getAsString("number"));
        assertEquals("Dana Scully", row.getAsString("name"));
        assertEquals("30 MIN", row.getAsString("interval"));
        // Allows 2 s between the clock read before the idle broadcast and the one the service
        // takes.
        assertTrue(Math.abs(row.getAsLong("long_date_time") - (start + 30 * 60_000L)) < 2000);
        assertEquals(row.getAsLong("long_date_time").longValue(), alarmFor(1).triggerAtTime);
        assertEquals("Automatic Reminder Added", ShadowToast.getTextOfLatestToast());
        // When an automatic reminder is stored, no end-of-call notification is posted.
        assertNull(endOfCallNotification());
        // The SMS carries the DefaultMessageOnMissedCall text and goes to the caller's number.
        assertEquals("In a meeting", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("5550100", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void aMissedCallClosesItsNoteAndALaterCallStillFindsItsOwn() {
        insertReminder("5550100", "Dana Scully", "Ask about the report", "CUSTOM", System.currentTimeMillis(), 0, 0);
        insertReminder("5550200", "Fox", "Bring the tapes", "CUSTOM", System.currentTimeMillis(), 0, 0);
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        CallNotePopup popup = notePopup();
        state(TelephonyManager.CALL_STATE_IDLE, null);
        // A missed call also closes the popup that was opened while the phone rang.
        assertTrue(popup.isFinishing());

        state(TelephonyManager.CALL_STATE_RINGING, "5550200");
        // The second caller gets their own note, not the one left over from the first call.
        assertEquals("Bring the tapes", ((TextView) notePopup().findViewById(R.id.tvNote)).getText());
    }

    @Test
    public void startedAgainOrRestartedTheServiceHandlesEachCallOnce() {
        prefs().storeBooleanPreference("isAutoRemindEnable", true);
        // A second start command on the same service must not add a second listener; one missed
        // call still stores exactly one reminder.
        service.startCommand(0, 2);
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(1, reminderCount());

        service.destroy();
        // After destroy, only the new service handles calls, so the second missed call adds
        // exactly one more row.
        Robolectric.buildService(CallTrackerService.class).create().startCommand(0, 1);
        state(TelephonyManager.CALL_STATE_RINGING, "5550100");
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(2, reminderCount());
    }

    @Test
    public void aMissedCallFromAWithheldNumberSendsNoSms() {
        prefs().storeBooleanPreference("isMsgOnMissedCall", true);
        // SmsManager.getDefault() is shared, so the last sent message is cleared before checking
        // that none is sent.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // A ringing state with a null number stands for a caller who withholds their number.
        state(TelephonyManager.CALL_STATE_RINGING, null);
        state(TelephonyManager.CALL_STATE_IDLE, null);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The missed-call notification is still posted, even though no SMS goes out.
        assertNotNull(endOfCallNotification());
    }
}
