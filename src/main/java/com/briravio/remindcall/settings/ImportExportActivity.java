/*
 * Copies the reminders SQLite file between the app's database folder and one backup file under
 * Constants.APP_FOLDER on external storage. Export is a plain byte copy of the database file.
 * Import first cancels the alarm of each current reminder, then deletes the database and copies
 * the backup in its place. It then reopens the database and sets an alarm for each reminder not
 * marked archived. Copy errors are reported in a toast.
 */
package com.briravio.remindcall.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.briravio.remindcall.R;
import com.briravio.remindcall.ReminderManager;
import com.briravio.remindcall.adapters.RemindersDbAdapter;
import com.briravio.remindcall.utils.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Backup: exports the reminders database to the app folder on external storage and imports it
 * back. After an import the unarchived reminders get their alarms again, set the way
 * CreateReminder sets them.
 */
public class ImportExportActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String BACKUP_FILE = "reminders_backup.db";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_export);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        ((TextView) findViewById(R.id.tvBackupPath)).setText(getBackupFile().getAbsolutePath());
        findViewById(R.id.btnExport).setOnClickListener(this);
        findViewById(R.id.btnImport).setOnClickListener(this);
    }

    private File getBackupFile() {
        // Both directions use this one path, and onCreate shows it: external storage root, then
        // APP_FOLDER, then reminders_backup.db.
        return new File(new File(Environment.getExternalStorageDirectory(), Constants.APP_FOLDER), BACKUP_FILE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnExport:
                exportReminders();
                break;
            case R.id.btnImport:
                importReminders();
                break;
        }
    }

    private void exportReminders() {
        File database = getDatabasePath(RemindersDbAdapter.DATABASE_NAME);
        // getDatabasePath returns a path even for a database never created, so exists() is what
        // tells whether the file is there.
        if (!database.exists()) {
            Toast.makeText(this, "No reminders to export", Toast.LENGTH_SHORT).show();
            return;
        }
        File backup = getBackupFile();
        try {
            // The result of mkdirs is ignored; if the folder still cannot be made, copy throws
            // FileNotFoundException, an IOException caught below.
            backup.getParentFile().mkdirs();
            copy(database, backup);
            Toast.makeText(this, "Reminders exported to " + backup.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Toast.makeText(this, "Export failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void importReminders() {
        File backup = getBackupFile();
        if (!backup.exists()) {
            Toast.makeText(this, "No backup found in " + backup.getParent(), Toast.LENGTH_SHORT).show();
            return;
        }
        ReminderManager reminderManager = new ReminderManager(this);
        RemindersDbAdapter dbAdapter = new RemindersDbAdapter(this);
        // The alarms of the reminders being replaced go with them.
        dbAdapter.open();
        Cursor cursor = dbAdapter.fetchAllReminders();
        // The old row ids are read before the file is replaced, because the replacement no longer
        // holds them.
        while (cursor.moveToNext()) {
            reminderManager.cancelAlarm(cursor.getLong(cursor.getColumnIndex(RemindersDbAdapter.KEY_ROWID)));
        }
        cursor.close();
        // The connection is closed before deleteDatabase so that no open handle is left on the
        // file being replaced.
        dbAdapter.close();
        try {
            File database = getDatabasePath(RemindersDbAdapter.DATABASE_NAME);
            // deleteDatabase also removes the journal files beside the database, so none of the
            // old journal is applied to the copied file.
            deleteDatabase(RemindersDbAdapter.DATABASE_NAME);
            // The database folder may not exist yet if nothing has ever opened a database, so it
            // is created before the copy.
            database.getParentFile().mkdirs();
            copy(backup, database);
        } catch (IOException e) {
            Toast.makeText(this, "Import failed: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        dbAdapter.open();
        cursor = dbAdapter.fetchAllReminders();
        while (cursor.moveToNext()) {
            // A value above 0 marks a one-off reminder that has already fired, so it gets no
            // alarm.
            if (cursor.getInt(cursor.getColumnIndex(RemindersDbAdapter.KEY_IS_ARCHIVE)) > 0) {
                continue;
            }
            long rowId = cursor.getLong(cursor.getColumnIndex(RemindersDbAdapter.KEY_ROWID));
            String interval = cursor.getString(cursor.getColumnIndex(RemindersDbAdapter.KEY_INTERVAL));
            Calendar calendar = Calendar.getInstance();
            if (Constants.DAILY.equalsIgnoreCase(interval) || Constants.WEEKLY.equalsIgnoreCase(interval)) {
                // Today at the stored hour and minute, repeating daily.
                String[] time = cursor.getString(cursor.getColumnIndex(RemindersDbAdapter.KEY_DATE_TIME)).split(" ")[1].split(":");
                // For a stored reminder_date_time ending in " 18:30:00", time is {"18", "30",
                // "00"}, so the hour is set to 18 and the minute to 30; the milliseconds keep the
                // current clock's value.
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
                calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
                calendar.set(Calendar.SECOND, 0);
                // Both DAILY and WEEKLY rows are armed here with the DAILY interval.
                reminderManager.setRepetativeReminder(rowId, calendar, Constants.DAILY);
            } else {
                // Every other interval, including the minute intervals and CUSTOM, gets a one-shot
                // alarm at the stored epoch millis.
                calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndex(RemindersDbAdapter.KEY_LONG_DATE_TIME)));
                reminderManager.setReminder(rowId, calendar);
            }
        }
        cursor.close();
        dbAdapter.close();
        Toast.makeText(this, "Reminders imported", Toast.LENGTH_SHORT).show();
    }

    /**
     * Streams the bytes in 8 KB chunks until read returns -1, and closes both streams even when a
     * read or write throws. FileOutputStream truncates an existing target first.
     */
    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's Up arrow acts as Back and leaves this screen.
        onBackPressed();
        return true;
    }
}
