/*
 * Follows a reminder from its stored row through the alarm the app sets, the broadcast that starts
 * ReminderService and the notification that service posts. It then checks the row's archive flag
 * and next date. fire is the shared path, also used by NotificationActionsTest: it sets and fires
 * the alarm, checks the started service intent, runs the service by hand and reads back the
 * notification. The tests vary preferences, ringer mode, intervals and weekday masks before
 * calling fire.
 */
package com.briravio.remindcall;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.Switch;

import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.settings.SoundSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reminder's alarm, through OnAlarmReceiver and ReminderService, to its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest extends AppTestCase {

    /**
     * Vibration pattern expected whenever vibration is on; the switch and silent-mode tests
     * compare against it or against null.
     */
    static final long[] VIBRATION = {500, 1000};

    @Before
    public void setUp() {
        grantAll();
    }

    /**
     * Wraps epoch millis in a Calendar in the default time zone, the form that setReminder takes.
     */
    static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** Sets the reminder's alarm as the app does, fires it and runs the service it starts. */
    static Notification fire(long id) {
        new ReminderManager(app()).setReminder(id, at(reminder(id).getAsLong("long_date_time")));
        // Firing through the shadow alarm manager delivers the alarm's pending intent, and idling
        // lets the receiver run and start the service.
        alarms().fireAlarm(alarmFor(id));
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ReminderService.class.getName(), service.getComponent().getClassName());
        // The service learns which reminder is due only from the _id extra.
        assertEquals(id, service.getLongExtra("_id", 0));
        ReminderService reminderService = Robolectric.buildService(ReminderService.class, service).create().get();
        // onHandleIntent is called directly on the test thread, so its work has finished before
        // the notification is read.
        reminderService.onHandleIntent(service);
        return notification(id);
    }

    static Notification notification(long id) {
        // The notification id is the reminder id narrowed to int; null means nothing is posted
        // under that id.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification((int) id);
    }

    @Test
    public void aDueReminderPostsANotificationWithCallSmsAndSnoozeAndIsArchived() {
        long id = insertReminder("5550100", "Dana Scully", "Ask about the report", "CUSTOM",
                System.currentTimeMillis() + 60_000, 0, 0);
        Notification notification = fire(id);

        assertEquals("Dana Scully", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ask about the report", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, notification.actions.length);
        assertEquals("call", notification.actions[0].title);
        assertEquals("sms", notification.actions[1].title);
        assertEquals("snooze", notification.actions[2].title);
        assertArrayEquals(VIBRATION, notification.vibrate);
        assertNotNull(notification.sound);
        assertEquals(1, (int) reminder(id).getAsInteger("isArchive"));
    }

    @Test
    public void anEmptyNoteAsksToCallOrSmsAndTheSoundSettingsAreHonoured() {
        prefs().storeBooleanPreference("isLightOnNoti", false);
        prefs().storeStringPreference("SelectedNotiSoundUri", "content://media/internal/audio/media/7");
        // With a null name and an empty note, the number becomes the title and the text asks
        // whether to call or sms.
        long id = insertReminder("5550100", null, "", "10 MIN", System.currentTimeMillis(), 0, 0);
        Notification notification = fire(id);
        assertEquals("5550100", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Do you want to call or sms to 5550100",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("content://media/internal/audio/media/7", notification.sound.toString());
        // With the light preference off, the notification carries no LED colour.
        assertEquals(0, notification.ledARGB);
    }

    @Test
    public void theVibrateSwitchReachesTheNotification() {
        SoundSettingActivity settings = Robolectric.buildActivity(SoundSettingActivity.class).setup().get();
        Switch vibrate = (Switch) settings.findViewById(R.id.swtEnableVibration);
        // Toggling the switch reaches the next notification without any separate save step.
        vibrate.setChecked(false);
        long id = insertReminder("5550100", "Dana", "", "5 MIN", System.currentTimeMillis(), 0, 0);
        assertNull(fire(id).vibrate);

        vibrate.setChecked(true);
        id = insertReminder("5550100", "Dana", "", "5 MIN", System.currentTimeMillis(), 0, 0);
        assertArrayEquals(VIBRATION, fire(id).vibrate);
    }

    @Test
    public void onSilentItVibratesUnlessVibrateOnSilentIsOff() {
        ((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // The ringer is silent; turning isVibrate off is not enough to stop vibration, because
        // vibrate-on-silent still applies.
        prefs().storeBooleanPreference("isVibrate", false);
        long id = insertReminder("5550100", "Dana", "", "5 MIN", System.currentTimeMillis(), 0, 0);
        assertArrayEquals(VIBRATION, fire(id).vibrate);

        prefs().storeBooleanPreference("isVibrateOnSilent", false);
        id = insertReminder("5550100", "Dana", "", "5 MIN", System.currentTimeMillis(), 0, 0);
        // Turning vibrate-on-silent off as well leaves no vibration.
        assertNull(fire(id).vibrate);
    }

    @Test
    public void monthlyAndYearlyMoveToTheirNextDateWithANewAlarm() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        String[] intervals = {"MONTHLY", "YEARLY"};
        // 31 January plus a month is the last day of February.
        String[] next = {"28/02/2027 09:00:00", "31/01/2028 09:00:00"};
        for (int i = 0; i < intervals.length; i++) {
            // Parsed on each pass, so both intervals start from 31 January 2027 09:00. Monthly
            // gives 28/02/2027 because 2027 has no 29 February; yearly keeps the day and gives
            // 31/01/2028.
            long when = format.parse("31/01/2027 09:00:00").getTime();
            long id = insertReminder("5550100", "Dana", "", intervals[i], when, 0, 0);
            // Repeating reminders still post a notification when they fire.
            assertNotNull(fire(id));
            ContentValues row = reminder(id);
            String expected = next[i];
            assertEquals(expected, row.getAsString("reminder_date_time"));
            assertEquals(format.parse(expected).getTime(), (long) row.getAsLong("long_date_time"));
            assertEquals(0, (int) row.getAsInteger("isArchive"));
            // The text column, the millis column and the alarm all move to the same next date, and
            // the row stays active.
            assertEquals(format.parse(expected).getTime(), alarmFor(id).triggerAtTime);
        }
    }

    @Test
    public void aMonthlyReminderWhoseDateTextDoesNotParseKeepsItsSeriesFromTheStoredTime() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        RemindersDbAdapter db = new RemindersDbAdapter(app()).open();
        // The date text here is not in dd/MM/yyyy HH:mm:ss form, but the millis column holds
        // 31/01/2027 09:00.
        long id = db.createReminder("5550100", "", "2027-01-31 09:00", "MONTHLY", "Dana", 0, "", "", 0, "CALL",
                format.parse("31/01/2027 09:00:00").getTime());
        db.close();
        assertNotNull(fire(id));
        // The next date still comes out as 28 February, so it is taken from the stored millis when
        // the text cannot be read.
        assertEquals("28/02/2027 09:00:00", reminder(id).getAsString("reminder_date_time"));
        assertEquals(format.parse("28/02/2027 09:00:00").getTime(), alarmFor(id).triggerAtTime);
    }

    @Test
    public void onlyOneOffIntervalsAreArchived() {
        // Each of these seven is archived on firing, while DAILY, checked afterwards, stays
        // active.
        String[] oneOff = {"CUSTOM", "5 MIN", "10 MIN", "15 MIN", "30 MIN", "1 HOUR", "2 HOURS"};
        for (String interval : oneOff) {
            long id = insertReminder("5550100", "Dana", "", interval, System.currentTimeMillis(), 0, 0);
            fire(id);
            // The interval doubles as the assertion message, so a failure names the interval.
            assertEquals(interval, 1, (int) reminder(id).getAsInteger("isArchive"));
        }
        long daily = insertReminder("5550100", "Dana", "", "DAILY", System.currentTimeMillis(), 0, 0);
        assertNotNull(fire(daily));
        assertEquals(0, (int) reminder(daily).getAsInteger("isArchive"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(main, R.id.nav_History);
        // History lists exactly the seven archived rows and not the daily one.
        assertEquals(oneOff.length, ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.reminder_recycle_view))
                .getAdapter().getItemCount());
    }

    @Test
    public void weeklyNotifiesOnlyOnItsChosenDays() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // One digit a day, Sunday first: Sunday 1000000 ... Saturday 1.
        int todayDigit = (int) Math.pow(10, Calendar.SATURDAY - today);
        int otherDays = 1111111 - todayDigit;
        long off = insertReminder("5550100", "Dana", "", "WEEKLY", System.currentTimeMillis(), otherDays, 0);
        // A weekly reminder fired on a day outside its mask posts nothing.
        assertNull(fire(off));
        long on = insertReminder("5550100", "Dana", "", "WEEKLY", System.currentTimeMillis(), todayDigit, 0);
        assertNotNull(fire(on));
        // Weekly reminders are not archived when they fire.
        assertEquals(0, (int) reminder(on).getAsInteger("isArchive"));
    }
}
