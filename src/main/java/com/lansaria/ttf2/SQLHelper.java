/*
 * Stores small integer settings in one SQLite table keyed by a caller-chosen _id. Each static
 * method opens its own helper and database, runs one insert, update, query or insert-or-update,
 * and closes everything in finally. Failures are caught and logged only when TRACE is on, so
 * callers get a default instead: -1 from updateRecord, 0 from readRecord, and nothing from the
 * void writers.
 */
package com.lansaria.ttf2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "TTF2";
	/**
	 * onUpgrade is empty, so raising this version would keep the existing table and rows exactly
	 * as they are.
	 */
	private static final int DB_VERSION = 1;
	public static final String TABLE_NAME = "Config";
	public static final String VALUE = "login";
	private static final String TAG = "TTF_sql"; 

	/**
	 * Each row is an _id plus one integer in the login column; callers always pass _id, so
	 * autoincrement only matters for a row inserted without one.
	 */
	private static final String CREATE_TABLE = "create table " + TABLE_NAME + " ( " +
			"_id integer primary key autoincrement, " +
			VALUE + " integer)";

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==create db");
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// nothing
	}

    /**
     * SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so a duplicate
     * id leaves the existing row unchanged and never reaches the catch block.
     */
    public static void addRecord(int id, int value, Context context) {
        SQLiteDatabase db = null;
        try {
            if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==add record, id: " + id + ", value: " + value);
            SQLHelper dbOpenHelper = new SQLHelper(context);
            db = dbOpenHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put(VALUE, value);
            db.insert(TABLE_NAME, null, cv);
        } catch (Exception e) {
            if (TapTheFrog2Activity.TRACE) Log.e(TAG, "==addRecord failed", e);
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns the number of changed rows: 1 when a row with this id exists, 0 when none does, and
     * -1 only if opening or updating throws. The _id put into the values equals the one matched,
     * so the key never changes.
     */
    public static int updateRecord(int id, int value, Context context) {
        if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==update record, id: " + id + ", value: " + value);

        int result = -1;
        SQLiteDatabase db = null;
        try {
            SQLHelper dbOpenHelper = new SQLHelper(context);
            db = dbOpenHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put(VALUE, value);

            result = db.update(TABLE_NAME, cv, "_id=?", new String[]{String.valueOf(id)});
        } catch (Exception e) {
            if (TapTheFrog2Activity.TRACE) Log.e(TAG, "==updateRecord failed", e);
        } finally {
            if (db != null)
                db.close();
        }
        return result;
    }

    /**
     * Looks the id up and then updates on a hit or inserts on a miss, all on one open database.
     * For example, an absent id 2 becomes a new row (2, value), and a second call with id 2 turns
     * into an update.
     */
    public static void addOrUpdateRecord(int id, int value, Context context) {
        if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==addOrUpdateRecord, id: " + id + ", value: " + value);

        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            SQLHelper dbOpenHelper = new SQLHelper(context);
            db = dbOpenHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put(VALUE, value);

            cursor = db.query(TABLE_NAME, new String[]{VALUE}, "_id=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==updateRecord");
                db.update(TABLE_NAME, cv, "_id=?", new String[]{String.valueOf(id)});
            } else {
                if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==addRecord");
                db.insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            if (TapTheFrog2Activity.TRACE) Log.e(TAG, "==updateRecord failed", e);
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

    /**
     * Returns the stored integer, or 0 when no row exists or anything throws, so a stored 0 and a
     * missing row read the same. The returns sit inside try, and finally still closes the cursor
     * and database first.
     */
    public static int readRecord(int id, Context context) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==read record, id: " + id);

            SQLHelper dbOpenHelper = new SQLHelper(context);
            db = dbOpenHelper.getReadableDatabase();

            cursor = db.query(TABLE_NAME, new String[]{"_id", VALUE}, "_id=?", new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Index 1 is the login column because the projection lists _id first.
                int value = cursor.getInt(1);
                if (TapTheFrog2Activity.TRACE) Log.d(TAG, "==read record, value: " + value);
                return value;
            } else {
                return 0;
            }
        } catch (Exception e) {
            if (TapTheFrog2Activity.TRACE) Log.e(TAG, "==readRecord failed", e);
            return 0;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
    }

}
