/*
 * Exports the reminders to a backup file in a folder on external storage, then imports it after
 * the database has changed. The checks are that the rows come back exactly as they were at export
 * time and that their alarms are scheduled again. Rows added after the export are dropped together
 * with their alarms. An import with no backup file leaves the reminders untouched and says so by
 * toast.
 */
package com.briravio.remindcall;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.settings.ImportExportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Backup of the reminders to the app folder on external storage, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest extends AppTestCase {

    @Before
    public void setUp() {
        grantAll();
    }

    private static ImportExportActivity open() {
        return Robolectric.buildActivity(ImportExportActivity.class).setup().get();
    }

    @Test
    public void exportThenImportBringsTheRemindersAndTheirAlarmsBack() {
        // One hour ahead, so every restored alarm lies in the future and can be scheduled again.
        long future = System.currentTimeMillis() + 3600_000;
        long custom = insertReminder("5550100", "Dana", "Report", "CUSTOM", future, 0, 0);
        // The weekday digits 1000001 mark Sunday and Saturday; the import must bring this reminder
        // back with a daily repeating alarm.
        long weekly = insertReminder("5550200", "Fox", "", "WEEKLY", future, 1000001, 0);
        // A last argument of 1 makes this row archived, so after the import it must exist but have
        // no alarm.
        long archived = insertReminder("5550300", "Walter", "", "5 MIN", future, 0, 1);
        ImportExportActivity activity = open();
        activity.findViewById(R.id.btnExport).performClick();
        File backup = new File(new File(Environment.getExternalStorageDirectory(), "RemindCallPro"),
                ImportExportActivity.BACKUP_FILE);
        assertTrue(backup.isFile());

        RemindersDbAdapter db = new RemindersDbAdapter(app()).open();
        // Deleting a row that is in the backup shows that the import puts it back with its note
        // and trigger time.
        db.deleteReminder(custom);
        db.close();
        // Added after the export and given a live alarm, so the import has to remove both the row
        // and the alarm.
        long later = insertReminder("5550400", "Later", "", "CUSTOM", future, 0, 0);
        new ReminderManager(app()).setReminder(later, ReminderAlarmTest.at(future));

        activity.findViewById(R.id.btnImport).performClick();
        assertEquals("Reminders imported", ShadowToast.getTextOfLatestToast());
        // Three rows from the backup, including the deleted and the archived one, and not the
        // later row.
        assertEquals(3, reminderCount());
        assertEquals("Report", reminder(custom).getAsString("note"));
        assertEquals(future, alarmFor(custom).triggerAtTime);
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarmFor(weekly).interval);
        assertNull(alarmFor(archived));
        // The reminder added after the export is gone, and so is its alarm.
        assertNull(reminder(later));
        assertNull(alarmFor(later));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two of the three restored rows are unarchived, and the main list shows only those two.
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.reminder_recycle_view)).getAdapter().getItemCount());
    }

    @Test
    public void importWithoutABackupSaysSoAndChangesNothing() {
        // Nothing is exported in this test, so the import finds no backup file; only the prefix of
        // the toast is fixed.
        long id = insertReminder("5550100", "Dana", "Report", "CUSTOM", System.currentTimeMillis(), 0, 0);
        open().findViewById(R.id.btnImport).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No backup found"));
        assertEquals(1, reminderCount());
        assertNotNull(reminder(id));
    }
}
