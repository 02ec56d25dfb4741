/*
 * Keeps notification entries in a local SQLite table and mirrors every row in the PushNotiList
 * held in mList. Each write method opens the database, changes rows and closes it. On success it
 * calls readDB, which empties mList and refills it from all rows, newest first. InitDB has to run
 * before readDB or any write that succeeds, since those paths call mList without a null check;
 * DBRelease empties and drops the list again.
 */
package kr.co.telviren.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

public class DBM_Push extends SQLiteOpenHelper {

	
	private static final String DATABASE_NAME = "mDBM_PUSH.db";
	private static final int DATABASE_VERSION = 1;
	public static final String DEBUG_TAG = "[DBM_Push]";

	/**
	 * BaseColumns supplies the _ID key that every lookup, update and delete in this class matches
	 * on.
	 */
	public static final class TableInfo implements BaseColumns{
		private TableInfo(){}
		public static final String TABLE_NAME 		= "table_push_list";
		// Set column names
		public static final String COLUMN_P_DATE 		= "date";
		public static final String COLUMN_P_TIME 		= "time";	
		public static final String COLUMN_P_CH 			= "channel";
		public static final String COLUMN_P_TYPE 		= "e_type";
		public static final String COLUMN_P_ADDR 		= "adderss";
		public static final String COLUMN_P_MSG 		= "msg";
		public static final String COLUMN_P_IMP 		= "important";
		public static final String COLUMN_P_READ_FLAG 	= "read_flag";
		/**
		 * SQLite column names are case-insensitive, so _ID matches the _id column; with
		 * AUTOINCREMENT ids only rise, so descending order puts the latest insert first.
		 */
		public static final String DEFAULT_SORT_ORDER 	= "_ID DESC";
	}

	public PushNotiList			mList = null;
	
	public DBM_Push(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(
				"CREATE TABLE " +
				TableInfo.TABLE_NAME + " (" + 
				TableInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
				TableInfo.COLUMN_P_DATE + " INTEGER ," + 
				TableInfo.COLUMN_P_TIME + " INTEGER ," + 
				TableInfo.COLUMN_P_CH + " INTEGER ," + 
				TableInfo.COLUMN_P_TYPE + " INTEGER ," + 
				TableInfo.COLUMN_P_ADDR + " TEXT ," + 
				TableInfo.COLUMN_P_MSG + " TEXT ," +
				TableInfo.COLUMN_P_IMP + " INTEGER ," + 
				TableInfo.COLUMN_P_READ_FLAG + " INTEGER " + 
				");"
		); // SQL Query String
		
		Log.i("[DBM_Push]", "onCreate PUSH_DB");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		// Only logs, so a version change leaves the existing table as it is.
		Log.i("[DBM_Push]", "onUpgrade PUSH_DB");
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
		Log.i("[DBM_Push]", "onOpen PUSH_DB");
	}

	/**
	 * Builds a fresh list on each call, replacing any earlier one without emptying it.
	 */
	public void InitDB() {

		mList = new PushNotiList();
		mList.Init();
	}

	/**
	 * A second call does nothing because mList is then null.
	 */
	public void DBRelease() {
		
		if( mList != null)
		{
			mList.DeleteAll();
			mList = null;
		}
	}

	/**
	 * Clears mList first so rows are not added twice, then turns each row into one PushNotiItem in
	 * cursor order. On an empty table moveToFirst returns false, the list stays empty and only a
	 * log line is written.
	 */
	public void readDB() {

		mList.DeleteAll();
		
		SQLiteQueryBuilder	qb = new SQLiteQueryBuilder();
		qb.setTables(TableInfo.TABLE_NAME);

		// get a readable database object
		SQLiteDatabase db = getReadableDatabase();

		Cursor c; 
		
		//ALL
		c = qb.query(db, new String[] {		
				TableInfo.TABLE_NAME + "." + TableInfo._ID, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_DATE, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_TIME,
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_CH,
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_TYPE, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_ADDR, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_MSG,
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_IMP, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P_READ_FLAG, 	
		}, null, null, null, null, TableInfo.DEFAULT_SORT_ORDER );

		// if data exist, Move to first row.
		if( c.moveToFirst()) 
		{
			int count;
			count = c.getCount();
			if(count > 0)			
			{ 
				for( int i = 0; i < count; i++)
				{
					PushNotiItem item = new PushNotiItem();
									
					item.m_id 		= c.getInt( c.getColumnIndex(	TableInfo._ID));					
					item.m_date 	= c.getInt( c.getColumnIndex(	TableInfo.COLUMN_P_DATE));					
					item.m_time 	= c.getInt( c.getColumnIndex(	TableInfo.COLUMN_P_TIME));					
					item.m_ch 		= c.getInt( c.getColumnIndex(	TableInfo.COLUMN_P_CH));
					item.e_type 	= c.getInt( c.getColumnIndex(	TableInfo.COLUMN_P_TYPE));
					item.p_address 	= c.getString( c.getColumnIndex(	TableInfo.COLUMN_P_ADDR));
					item.p_msg 		= c.getString( c.getColumnIndex(	TableInfo.COLUMN_P_MSG));
					item.p_important 	= c.getInt( c.getColumnIndex(TableInfo.COLUMN_P_IMP));
					item.p_read 	= c.getInt( c.getColumnIndex(	TableInfo.COLUMN_P_READ_FLAG));
					
					mList.Add(item);
					
					c.moveToNext();
				} 
			}
		}
		else
			Log.i(DEBUG_TAG, "There is no data");

		// clean
		c.close();
		db.close();
	}

	/**
	 * res holds the number of rows removed by the first statement, so an empty table logs the
	 * failure line and leaves mList untouched; the list is cleared only after a deletion.
	 */
	public void DeleteAll() {

		SQLiteDatabase db = getWritableDatabase();
		
		int res = db.delete(TableInfo.TABLE_NAME, null, null);
		db.execSQL("DELETE FROM table_push_list");		
		db.close();
		
		if(res > 0) {
			
		    Log.i("[DBM_Push]", "DeviceList and DBTable Delete All success");
			mList.DeleteAll();
		}
		else
		{
			Log.i("[DBM_Push]","SiteDeleteAll Fail");
		}
	}
	
	
	/**
	 * New rows start with the read and important flags at 0. insert returns the new row id, or -1
	 * on error, so res >= 0 means success and mList is rebuilt; a failure is silent.
	 */
	public void add(int date, int time, int ch, int type, String addr, String msg) {

		ContentValues values = new ContentValues();

		values.put(TableInfo.COLUMN_P_DATE, date);	
		values.put(TableInfo.COLUMN_P_TIME, time);	
		values.put(TableInfo.COLUMN_P_CH, ch);
		values.put(TableInfo.COLUMN_P_TYPE, type);			
		values.put(TableInfo.COLUMN_P_ADDR, addr);
		values.put(TableInfo.COLUMN_P_MSG, msg);
		values.put(TableInfo.COLUMN_P_READ_FLAG, 0);
		values.put(TableInfo.COLUMN_P_IMP, 0);
		// insert 
        SQLiteDatabase db = getWritableDatabase();
        long res = db.insert(TableInfo.TABLE_NAME, null, values);
        db.close();
	
        if (res >= 0) {
            readDB();
        }
	}

	/**
	 * true stores 1 and false stores 0. The id 999999999 instead sets read_flag to 1 on every row
	 * where it is 0, whatever flag says, and res keeps its initial 1 so readDB always follows. For
	 * other ids res is the updated row count, which is 0 when the id is unknown.
	 */
	public void setReadFlag(long id, boolean flag) {

		int res = 1;
		
		ContentValues values = new ContentValues();
		values.put(TableInfo.COLUMN_P_READ_FLAG, (flag == true ? 1 : 0));
	
		// update datas
		SQLiteDatabase db = getWritableDatabase();
		
		if( id == 999999999)
			db.execSQL("UPDATE table_push_list SET read_flag=1 WHERE read_flag=0");
		else
			res = db.update(TableInfo.TABLE_NAME, values, TableInfo._ID + "=?", new String[]{Long.toString(id)});
		
		db.close();

		if (res > 0) {
			Log.i("[DBM_Push]", "Success_Chanege Flag[" + (flag == true ? 1 : 0) + "]");

			readDB();
		} else {
			Log.i("[DBM_Push]", "Fail_Mod");
		}
	}

	/**
	 * Stores the opposite of flag: 1 writes 0, while any other value, such as 0 or 2, writes 1.
	 * The log shows the passed flag, not the stored one, and an unknown id leaves res at 0 and
	 * skips the refresh.
	 */
	public void setImportantItem(long id, int flag) {

		int res;		
		ContentValues values = new ContentValues();

		SQLiteDatabase db = getWritableDatabase();
		
		values.put(TableInfo.COLUMN_P_IMP, (flag == 1 ? 0 : 1));
	
		// update datas
		res = db.update(TableInfo.TABLE_NAME, values, TableInfo._ID + "=?", new String[]{Long.toString(id)});
		db.close();

		if (res > 0) {
			Log.i("[DBM_Push]", "Success_Chanege important item[" + (flag ) + "]");

			readDB();
		} else {
			Log.i("[DBM_Push]", "Fail_Mod");
		}
	}


	/**
	 * Only a delete that removed a row refreshes mList.
	 */
	public void delete(int id) {

		SQLiteDatabase db = getWritableDatabase();
		int res = db.delete (TableInfo.TABLE_NAME, TableInfo._ID + "=?", new String[]{Integer.toString(id)});
		db.close();

		if (res > 0) {
			Log.i("[DBM_Push]", "Success_del");
			readDB();
		} else {
			Log.i("[DBM_Push]", "Fail_del");
		}	
	}

}
