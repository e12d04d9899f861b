/*
 * Holds the region tree in one SQLite table of city.db, reached through a single lazily created
 * instance. Each public method opens the database on first use and keeps the writable handle for
 * later calls. addCity replaces the whole table. The readers select rows by parent_id: "1" gives
 * provinces, a province id gives its cities and a city id its districts. getProvince and getCity
 * return open cursors the caller must close, while getCityList and getFirstCity close theirs.
 */
package com.galvetor.Address;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvetor.jfr.MyApplication;

import java.util.ArrayList;

public class CityDBManager {
	/**
	 * Column names shared by the writer, the readers and the table schema.
	 */
	public static final String KEY_REGION_NAME = "region_name";
	public static final String KEY_PARENT_ID = "parent_id";
	public static final String KEY_REGION_ID = "region_id";
	private static final String KEY_TABLENAME = "citytable";

	private MySQLiteOpenHelper mSQLiteOpenHelper;
	private SQLiteDatabase mSQL;
	/**
	 * Raising this makes onUpgrade drop and recreate the table, leaving it empty until the next
	 * addCity.
	 */
	private final int db_version = 1;

	private static CityDBManager instance = null;

	/**
	 * The delete commits on its own before the transaction starts; the inserts then go in together
	 * under one commit instead of one per insert.
	 */
	public void addCity(City[] citys) {
		this.open();
		String sql = "delete from " + KEY_TABLENAME;
		mSQL.execSQL(sql);
		mSQL.beginTransaction();
		for (City city : citys) {
			ContentValues cv = new ContentValues();
			cv.put(KEY_PARENT_ID, city.parent_id);
			cv.put(KEY_REGION_ID, city.region_id);
			cv.put(KEY_REGION_NAME, city.region_name);
			mSQL.insert(KEY_TABLENAME, null, cv);
		}
		mSQL.setTransactionSuccessful();
		mSQL.endTransaction();
	}

	private CityDBManager() {

	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public synchronized static CityDBManager getInstance() {
		if (instance == null) {
			instance = new CityDBManager();
		}
		return instance;
	}

	/**
	 * Creates the helper and the writable database once; the first getWritableDatabase call may
	 * run onCreate or onUpgrade.
	 */
	private void open() {
		if (mSQLiteOpenHelper == null)
			mSQLiteOpenHelper = new MySQLiteOpenHelper(
					MyApplication.getInstance(), "city.db", null, db_version);
		if (mSQL == null)
			mSQL = mSQLiteOpenHelper.getWritableDatabase();
	}

	/**
	 * Returns an open cursor over every province row; the caller must close it.
	 */
	public Cursor getProvince() {
		this.open();
		String sql = "select * from " + " " + KEY_TABLENAME
				+ " where parent_id = 1";
		Cursor cursor = mSQL.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * Returns the children of parentid with parent_id copied from the argument; an id with no
	 * children gives an empty list.
	 */
	public ArrayList<City> getCityList(String parentid){
		this.open();
		ArrayList<City> cityList = new ArrayList<City>();
		String sql = "select * from " + " " + KEY_TABLENAME
				+ " where parent_id = ?";
		Cursor cursor = mSQL.rawQuery(sql, new String[] { String.valueOf(parentid) });
		while(cursor.moveToNext()){
			 String id= cursor.getString(cursor
					 .getColumnIndex(KEY_REGION_ID));
			
			 City city = new City();
			 city.parent_id = parentid;
			 city.region_id = id;
			 city.region_name = cursor.getString(cursor.getColumnIndex(KEY_REGION_NAME));
			 cityList.add(city);
		}
		cursor.close();
		return cityList;
	}

	/**
	 * Returns the region_id of the first row the query yields, or an empty string when citycode
	 * has no children.
	 */
	public String getFirstCity(String citycode) {
		this.open();
		String sql = "select * from " + " "
				+ KEY_TABLENAME + " where parent_id = ?";
		Cursor cursor = mSQL.rawQuery(sql, new String[] { String.valueOf(citycode) });
		String id = "";
		if (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex(KEY_REGION_ID));
		}
		cursor.close();
		return id;
	}

	/**
	 * Same query as getCityList, but hands back the open cursor, which the caller must close.
	 */
	public Cursor getCity(String citycode) {
		this.open();
		String sql = "select * from " + " "
				+ KEY_TABLENAME + " where parent_id = ?";
		Cursor cursor = mSQL.rawQuery(sql, new String[] { String.valueOf(citycode) });
		return cursor;
	}

	class MySQLiteOpenHelper extends SQLiteOpenHelper {

		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Region and parent ids are declared INTEGER, so numeric strings from City are stored
			// as integers and still match both the literal parent_id = 1 and a bound string. The
			// loop puts a comma before every column but the first.
			String table_key_type[][] = { { "_id", " INTEGER PRIMARY KEY AUTOINCREMENT " },
					{ KEY_REGION_ID, " INTEGER " },
					{KEY_REGION_NAME, " TEXT "},
					{ KEY_PARENT_ID, " INTEGER " } };
			String sql = "create table " + KEY_TABLENAME + " (";
			for (int i = 0; i < table_key_type.length; i++) {
				if (i == 0)
					sql += table_key_type[i][0] + " " + table_key_type[i][1];
				else
					sql += "," + table_key_type[i][0] + " "
							+ table_key_type[i][1];
			}
			sql += ")";

			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading discards all rows and rebuilds an empty table.
			db.execSQL("drop table  if exists " + KEY_TABLENAME);
			onCreate(db);
		}
	}

}
