/*
 * Wraps a SQLite database holding one reminders table: callers open() it, insert, update, delete
 * or query rows, then close(). open builds a fresh helper and takes a writable database; the
 * helper runs the create statement when the file has no table yet. Every other method uses mDb, so
 * calling them before open throws NullPointerException. Inserts and updates share one column
 * mapping, so every write sets all eleven data columns.
 */
package com.briravio.remindcall.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The reminders table. One row a reminder: number, note, reminder_date_time ("dd/MM/yyyy
 * HH:mm:ss"), interval (a label such as "5 MIN", "CUSTOM" or "WEEKLY"), name, interval_sub (the
 * WEEKLY day digits), other, text, isArchive (1 once a one-off reminder has fired), type and
 * long_date_time (epoch millis). Values always go in as parameters.
 */
public class RemindersDbAdapter {

    public static final String DATABASE_NAME = "data";
    private static final String DATABASE_TABLE = "reminders";
    /**
     * Raising this makes the helper call onUpgrade on existing databases; as written onUpgrade
     * leaves the table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String KEY_ROWID = "_id";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_NOTE = "note";
    public static final String KEY_DATE_TIME = "reminder_date_time";
    public static final String KEY_INTERVAL = "interval";
    public static final String KEY_NAME = "name";
    public static final String KEY_INTERVAL_SUB = "interval_sub";
    public static final String KEY_OTHER = "other";
    public static final String KEY_TEXT = "text";
    public static final String KEY_IS_ARCHIVE = "isArchive";
    public static final String KEY_TYPE = "type";
    public static final String KEY_LONG_DATE_TIME = "long_date_time";

    /**
     * The id autoincrements, so SQLite does not hand a deleted row's id to a new row.
     * interval_sub, isArchive and long_date_time are integer columns and the rest are text.
     */
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
            + KEY_ROWID + " integer primary key autoincrement, "
            + KEY_NUMBER + " text, " + KEY_NOTE + " text, " + KEY_DATE_TIME + " text, "
            + KEY_INTERVAL + " text, " + KEY_NAME + " text, " + KEY_INTERVAL_SUB + " integer, "
            + KEY_OTHER + " text, " + KEY_TEXT + " text, " + KEY_IS_ARCHIVE + " integer, "
            + KEY_TYPE + " text, " + KEY_LONG_DATE_TIME + " integer);";

    private final Context mContext;
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public RemindersDbAdapter(Context context) {
        mContext = context;
    }

    /**
     * Each call makes a new helper, so an adapter used again after close() needs another open().
     * Returning this lets a caller write new RemindersDbAdapter(ctx).open().
     */
    public RemindersDbAdapter open() {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing if open was never called; closing the helper also closes the database it handed
     * out.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    public long createReminder(String number, String note, String dateTime, String interval, String name,
                               int intervalSub, String other, String text, int isArchive, String type,
                               long longDateTime) {
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return mDb.insert(DATABASE_TABLE, null, values(number, note, dateTime, interval, name,
                intervalSub, other, text, isArchive, type, longDateTime));
    }

    public boolean updateReminder(long rowId, String number, String note, String dateTime, String interval,
                                  String name, int intervalSub, String other, String text, int isArchive,
                                  String type, long longDateTime) {
        // True only when at least one row carried that id; an unknown id changes nothing and gives
        // false.
        return mDb.update(DATABASE_TABLE, values(number, note, dateTime, interval, name, intervalSub,
                other, text, isArchive, type, longDateTime),
                KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public boolean deleteReminder(long rowId) {
        // Deleting an id that no longer exists returns false.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[]{String.valueOf(rowId)}) > 0;
    }

    public Cursor fetchAllReminders() {
        // Every column of every row, in no set order; the caller owns the cursor and must close
        // it.
        return mDb.query(DATABASE_TABLE, null, null, null, null, null, null);
    }

    /**
     * The cursor comes back already moved to the row, so callers read it at once.
     */
    public Cursor fetchReminder(long rowId) {
        Cursor cursor = mDb.query(DATABASE_TABLE, null, KEY_ROWID + "=?",
                new String[]{String.valueOf(rowId)}, null, null, null);
        // For an unknown id the cursor is empty and moveToFirst returns false, so callers check
        // getCount before reading columns, as AppTestCase.reminder does.
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Builds the row shared by insert and update; a null string is stored as SQL NULL.
     */
    private static ContentValues values(String number, String note, String dateTime, String interval,
                                        String name, int intervalSub, String other, String text,
                                        int isArchive, String type, long longDateTime) {
        ContentValues values = new ContentValues();
        values.put(KEY_NUMBER, number);
        values.put(KEY_NOTE, note);
        values.put(KEY_DATE_TIME, dateTime);
        values.put(KEY_INTERVAL, interval);
        values.put(KEY_NAME, name);
        values.put(KEY_INTERVAL_SUB, intervalSub);
        values.put(KEY_OTHER, other);
        values.put(KEY_TEXT, text);
        values.put(KEY_IS_ARCHIVE, isArchive);
        values.put(KEY_TYPE, type);
        values.put(KEY_LONG_DATE_TIME, longDateTime);
        return values;
    }
}
