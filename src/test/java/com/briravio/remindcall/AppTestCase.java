/*
 * Static helpers that Robolectric tests extend: granting the app's permissions, inserting and
 * reading reminder rows through RemindersDbAdapter, and finding the alarm set for a reminder.
 * Others drive MainActivity's drawer and lists with touch events sent to the window. Two read-only
 * content providers are registered under the contacts and call log authorities, and they answer
 * queries from static row lists. The lists are static, so each install clears the previous test's
 * rows before registering.
 */
package com.briravio.remindcall;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.briravio.remindcall.adapters.RemindersDbAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app's tests: permissions, stored reminders, alarms, and the phone's
 * contacts and call log as providers holding the data a test gives them.
 */
public abstract class AppTestCase {

    /**
     * The runtime permissions grantAll hands out together, so the code under test finds each of
     * them granted.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.VIBRATE};
    /**
     * The same pattern as reminder_date_time; Locale.US keeps the digits ASCII whatever the
     * default locale.
     */
    static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void grantAll() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    static CustomSharedPreference prefs() {
        return new CustomSharedPreference(app());
    }

    /**
     * Stores a row the way the app does: the text date is formatted from when, long_date_time
     * holds the same millis, type is "CALL", other and text are empty, and weekDays goes into
     * interval_sub. Returns the new row id.
     */
    static long insertReminder(String number, String name, String note, String interval, long when,
                               int weekDays, int isArchive) {
        RemindersDbAdapter db = new RemindersDbAdapter(app()).open();
        long id = db.createReminder(number, note, FORMAT.format(when), interval, name, weekDays, "", "",
                isArchive, "CALL", when);
        db.close();
        return id;
    }

    /** The stored columns of one reminder, by name; null when the row is gone. */
    static ContentValues reminder(long id) {
        RemindersDbAdapter db = new RemindersDbAdapter(app()).open();
        Cursor cursor = db.fetchReminder(id);
        ContentValues values = null;
        // fetchReminder has already moved to the first row, so a non-empty cursor is copied
        // straight into the values; a count of 0 means the id is gone.
        if (cursor.getCount() > 0) {
            values = new ContentValues();
            android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
        }
        cursor.close();
        db.close();
        return values;
    }

    static int reminderCount() {
        RemindersDbAdapter db = new RemindersDbAdapter(app()).open();
        Cursor cursor = db.fetchAllReminders();
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    }

    static ShadowAlarmManager alarms() {
        // The shadow records each alarm that is set instead of firing it, so tests inspect
        // getScheduledAlarms.
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm set for the reminder, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(long rowId) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            PendingIntent operation = alarm.operation;
            // An alarm matches when its PendingIntent's request code equals the row id cast to int
            // and it targets OnAlarmReceiver; the first match wins.
            if (operation != null && shadowOf(operation).getRequestCode() == (int) rowId) {
                Intent intent = shadowOf(operation).getSavedIntent();
                if (intent.getComponent().getClassName().equals(OnAlarmReceiver.class.getName())) {
                    return alarm;
                }
            }
        }
        return null;
    }

    /** Picks a drawer item of MainActivity, as a tap on it does. */
    static void select(MainActivity activity, int item) {
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
        // Calls the activity's item handler directly instead of opening the drawer, so no drawer
        // animation has to run.
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
    }

    /** A finger tap on the row at the position, as RecyclerTouchListener hears it. */
    static void tapRow(RecyclerView recyclerView, int position) {
        // Idling first lets pending layout finish; findViewByPosition returns null for a row that
        // is not laid out, and tap then throws NullPointerException.
        ShadowLooper.idleMainLooper();
        tap(recyclerView.getLayoutManager().findViewByPosition(position));
    }

    /** A finger tap on the middle of the view, given to its window: whatever lies on top gets it. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a 100x50 view at (40, 200) gives x = 90 and y = 225.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Sending the events to the root view routes them the way a real touch goes, so a
        // RecyclerView's item touch listeners and any view drawn on top see them.
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50 ms after the press stays well inside the long-press timeout, so
        // GestureDetector reports a single tap rather than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted to the main thread before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    /** A provider that only answers queries. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        /**
         * onCreate returning true marks the provider ready; writes are ignored and report that
         * nothing changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device contacts: one contact a number, found by phone lookup and by its phone row. */
    public static class Contacts extends ReadOnlyProvider {
        /**
         * One {number, name} pair per contact; a row's index plus one serves as both its contact
         * id and its phone row id.
         */
        static final List<String[]> ROWS = new ArrayList<>();

        static void install(String... numberNamePairs) {
            ROWS.clear();
            for (int i = 0; i < numberNamePairs.length; i += 2) {
                ROWS.add(new String[]{numberNamePairs[i], numberNamePairs[i + 1]});
            }
            // Registers a new instance under the contacts authority, so ContentResolver queries
            // there reach query below.
            Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        }

        static Uri phoneUri(int index) {
            // phoneUri(0) is the phones uri followed by "/1", whose path segments are "data",
            // "phones" and "1".
            return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(index + 1));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> segments = uri.getPathSegments();
            // When no projection is given, the cursor has the number and display name columns.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection
                    : new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            for (int i = 0; i < ROWS.size(); i++) {
                // A phone_lookup uri ending in 5550100 matches only a contact whose number is
                // exactly "5550100", with no normalising. A data uri matches the row whose 1-based
                // index is its last segment.
                boolean match = segments.get(0).equals("phone_lookup")
                        ? ROWS.get(i)[0].equals(segments.get(1))
                        : segments.get(0).equals("data") && segments.get(segments.size() - 1).equals(String.valueOf(i + 1));
                if (!match) continue;
                Object[] row = new Object[cursor.getColumnCount()];
                for (int c = 0; c < row.length; c++) {
                    String column = cursor.getColumnName(c);
                    // Only _ID, NUMBER and DISPLAY_NAME are filled; any other requested column
                    // comes back null.
                    row[c] = column.equals(ContactsContract.PhoneLookup._ID) ? String.valueOf(i + 1)
                            : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? ROWS.get(i)[0]
                            : column.equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? ROWS.get(i)[1] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** The device call log; like the phone's, it lists the newest call first unless asked otherwise. */
    public static class Calls extends ReadOnlyProvider {
        /**
         * Each entry is {number, type, date, duration}, and the date must be a Long because query
         * casts it when sorting.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        /** number, type, date (millis), duration (seconds) for each call */
        static void install(Object[]... calls) {
            ROWS.clear();
            Collections.addAll(ROWS, calls);
            Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<Object[]> rows = new ArrayList<>(ROWS);
            // Only an order clause ending in "ASC" sorts oldest first. A null clause or any other
            // clause, such as "date DESC", gives newest first. The date always decides the order,
            // whatever column the clause names.
            final boolean ascending = sortOrder != null && sortOrder.toUpperCase(Locale.US).endsWith("ASC");
            Collections.sort(rows, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    int order = Long.compare((Long) a[2], (Long) b[2]);
                    return ascending ? order : -order;
                }
            });
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER,
                    CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
            for (Object[] row : rows) {
                // _ID is the call's place in the sorted list, so it changes with the sort order;
                // an array passed twice gets its first index both times, since indexOf compares
                // arrays by identity.
                cursor.addRow(new Object[]{rows.indexOf(row), row[0], row[1], row[2], row[3]});
            }
            return cursor;
        }
    }
}
