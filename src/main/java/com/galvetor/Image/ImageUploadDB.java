/*
 * Keeps a SQLite table of image-upload records behind a lazily created singleton. Every public
 * method first calls open(), which builds the helper and the writable database on first use. Each
 * insert, update or delete then broadcasts ACTION_UPLOAD_STATUS_CHANGE, so listeners can re-read
 * the rows through getRecord.
 */
package com.galvetor.Image;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvetor.Broadcast.ImageUploadAction;
import com.galvetor.jfr.MyApplication;

public class ImageUploadDB
{
	private static ImageUploadDB instance;
	
	private MySQLiteOpenHelper mSQLiteOpenHelper;
	private SQLiteDatabase mSQL;
	
	/**
	 * Raising this value runs onUpgrade, which drops the table and loses all stored records.
	 */
	private final int db_version=1;
	
	public static final String KEY_ORDERID="orderid";
	public static final String KEY_ORDERNAME="ordername";
	public static final String KEY_UPLOADSTATUS="uploadstatus";
	public static final String KEY_FILEORDER="fileorder";
	public static final String KEY_PAGEORDER="pageorder";
	public static final String KEY_FILEPATH="filepath";
	public static final String KEY_USERID="userid";
	
	private static final String KEY_TABLENAME="uploadimg";
	
	private ImageUploadDB()
	{
		
	}
	
	
	public static synchronized ImageUploadDB getInstance()
	{
		if(instance==null)
		{
			instance=new ImageUploadDB();
		}
		return instance;
	}
	
	/**
	 * Creates the helper and the database only once. Later calls reuse the same SQLiteDatabase for
	 * the life of the singleton.
	 */
	private void open()
	{
		if(mSQLiteOpenHelper==null)
		{
			mSQLiteOpenHelper=new MySQLiteOpenHelper(MyApplication.getInstance(), "word.db", null, db_version);
		}
		if(mSQL==null)
		{
			mSQL=mSQLiteOpenHelper.getWritableDatabase();
		}
	}
	
	/**
	 * The broadcast is sent even when the insert fails or adds no row.
	 */
	public void addUploadRecord(ContentValues cv)
	{
		open();
		mSQL.insert(KEY_TABLENAME, null, cv);
		noticeChange();
	}
	
	/**
	 * The where clause gets no bind arguments, so it must carry its values as literals, not ?
	 * marks.
	 */
	public void update(ContentValues cv,String where)
	{
		open();
		mSQL.update(KEY_TABLENAME, cv, where, null);
		noticeChange();
	}
	
	/**
	 * A null where deletes every row, as with SQLiteDatabase.delete.
	 */
	public void delete(String where)
	{
		open();
		mSQL.delete(KEY_TABLENAME, where, null);
		noticeChange();
	}
	
	/**
	 * Rows matching the WHERE clause, whose ? marks take args in order; the caller owns the
	 * returned cursor.
	 */
	public Cursor getRecord(String where, String... args)
	{
		open();
		return mSQL.query(KEY_TABLENAME, null, where, args, null, null, null);
	}
	
	
	/**
	 * Sent through the application context, so receivers for this action anywhere in the app are
	 * notified.
	 */
	private void noticeChange()
	{
		MyApplication.getInstance().sendBroadcast(new Intent(ImageUploadAction.ACTION_UPLOAD_STATUS_CHANGE));
	}
	
	class MySQLiteOpenHelper extends SQLiteOpenHelper
	{
		public MySQLiteOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version)
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// _id is an ordinary integer column, not a primary key, so it holds a value only when
			// the inserted ContentValues include one.
			db.execSQL("create table if not exists "+
			KEY_TABLENAME+"(_id integer,"+
			KEY_ORDERID+" integer,"+
			KEY_ORDERNAME+" text,"+
			KEY_FILEORDER+" integer,"+
			KEY_PAGEORDER+" integer,"+
			KEY_UPLOADSTATUS+" integer,"+
			KEY_USERID+" integer,"+
			KEY_FILEPATH+" text)"
			);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("drop table if exists "+KEY_TABLENAME);
			onCreate(db);
		}
		
	}

}
