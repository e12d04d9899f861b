/*
 * Keeps each user's address list in a local SQLite table and reads single entries back from it.
 * Every public method first calls open, which creates the helper and the writable database on
 * first use and reuses them afterwards, so callers need no setup beyond getInstance. addAddress
 * swaps a user's whole list inside one transaction. getAddress and getDefaultAddress both go
 * through query, which maps the first matching row onto an AddressJson. The column order in KEYS
 * is shared by the insert, the query projection and the cursor indices.
 */
package com.galvetor.Address;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvetor.jfr.MyApplication;
import com.galvetor.json.AddressListJson;
import com.galvetor.json.AddressListJson.AddressJson;

/**
 * Process-wide singleton around address.db, the local copy of each user's address list.
 */
public class AddressDBManager {
	private static final String KEY_TABLENAME = "addresstable";
	private static final String KEY_USER_ID = "user_id";
	/**
	 * Order matters: addAddress pairs these names with its values array by position, and query
	 * reads the cursor by index 0 to 7 in this same order.
	 */
	private static final String[] KEYS = { "id", "address", "area_name", "area_id", "name", "phone", "time", "is_default" };

	private MySQLiteOpenHelper mSQLiteOpenHelper;
	private SQLiteDatabase mSQL;
	private final int db_version = 1;

	private static AddressDBManager instance = null;

	private AddressDBManager() {

	}

	/**
	 * Synchronized so two threads calling at once cannot each create a manager with its own
	 * helper.
	 */
	public synchronized static AddressDBManager getInstance() {
		if (instance == null) {
			instance = new AddressDBManager();
		}
		return instance;
	}

	private void open() {
		if (mSQLiteOpenHelper == null)
			mSQLiteOpenHelper = new MySQLiteOpenHelper(
					MyApplication.getInstance(), "address.db", null, db_version);
		if (mSQL == null)
			mSQL = mSQLiteOpenHelper.getWritableDatabase();
	}

	/**
	 * Replaces the stored list of the user with the given one.
	 */
	public void addAddress(AddressJson[] list, String userId) {
		this.open();
		// The delete and the inserts commit together, so a reader sees either the old list or the
		// new one; an empty array leaves the user with no rows.
		mSQL.beginTransaction();
		mSQL.delete(KEY_TABLENAME, KEY_USER_ID + " = ?", new String[] { userId });
		for (AddressJson a : list) {
			String[] values = { a.id, a.address, a.area_name, a.area_id, a.name, a.phone, a.time, a.is_default };
			ContentValues cv = new ContentValues();
			for (int i = 0; i < KEYS.length; i++) {
				cv.put(KEYS[i], values[i]);
			}
			cv.put(KEY_USER_ID, userId);
			mSQL.insert(KEY_TABLENAME, null, cv);
		}
		mSQL.setTransactionSuccessful();
		mSQL.endTransaction();
	}

	public AddressJson getAddress(String id) {
		// Matches on id alone, across every user's rows.
		return query("id = ?", id);
	}

	public AddressJson getDefaultAddress(String userId) {
		return query(KEY_USER_ID + " = ? and is_default = ?", userId, AddressJson.DEAFULT_ADDRESS);
	}

	/**
	 * The first row that matches, or null.
	 */
	private AddressJson query(String where, String... args) {
		this.open();
		// No ordering is given, so when several rows match, which one comes first is left to
		// SQLite.
		Cursor cursor = mSQL.query(KEY_TABLENAME, KEYS, where, args, null, null, null);
		AddressJson a = null;
		if (cursor.moveToNext()) {
			a = new AddressListJson().new AddressJson();
			a.id = cursor.getString(0);
			a.address = cursor.getString(1);
			a.area_name = cursor.getString(2);
			a.area_id = cursor.getString(3);
			a.name = cursor.getString(4);
			a.phone = cursor.getString(5);
			a.time = cursor.getString(6);
			a.is_default = cursor.getString(7);
		}
		cursor.close();
		return a;
	}

	class MySQLiteOpenHelper extends SQLiteOpenHelper {

		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds "create table addresstable (user_id TEXT,id TEXT,...,is_default TEXT)", with
			// every column stored as text.
			String sql = "create table " + KEY_TABLENAME + " (" + KEY_USER_ID + " TEXT";
			for (String key : KEYS) {
				sql += "," + key + " TEXT";
			}
			db.execSQL(sql + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored lists; they come back only when addAddress is
			// called again.
			db.execSQL("drop table  if exists " + KEY_TABLENAME);
			onCreate(db);
		}
	}

}
