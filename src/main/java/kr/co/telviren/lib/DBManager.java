/*
 * Stores device sites in a SQLite table, one row each with name, address, ports, user ID, password
 * and p2p type, and mirrors the rows in the DeviceList field. Each write goes to the database
 * first. When it changes at least one row it calls readDB, which clears the in-memory list and
 * reloads all rows in ascending _ID order. InitDB has to run before readDB and before any write
 * that succeeds, because those paths call DeviceList without a null check.
 */
package kr.co.telviren.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

public class DBManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mFMA.db";
	/**
	 * Version 2 has the web port and p2p type columns: new databases get them from onCreate, and
	 * version 1 databases get them from onUpgrade.
	 */
	private static final int DATABASE_VERSION = 2;
	public static final String DEBUG_TAG = "DBManager";

	public static final class TableInfo implements BaseColumns {
		private TableInfo() {}
		public static final String TABLE_NAME = "table_siteinfo";
		// Set column names
		public static final String COLUMN_SITE_NAME = "name";
		public static final String COLUMN_SITE_IP = "ip";
		public static final String COLUMN_SITE_PORT = "port";
		/**
		 * This column holds the user ID and is separate from the _ID row key that modify and
		 * delete match on.
		 */
		public static final String COLUMN_USER_ID = "id";
		public static final String COLUMN_USER_PWD = "pw";
		public static final String COLUMN_WEB_PORT = "webport";
		public static final String COLUMN_P2P_TYPE = "p2ptyep";
		/**
		 * Ascending _ID keeps the list in insertion order, oldest site first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
	}

	public DeviceList	DeviceList;
	
	public DBManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		DeviceList = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(
				"CREATE TABLE " +
				TableInfo.TABLE_NAME + " (" + 
				TableInfo._ID + " INTEGER PRIMARY KEY AUTOINCREMENT ," +
				TableInfo.COLUMN_SITE_NAME + " TEXT ," +
				TableInfo.COLUMN_SITE_IP + " TEXT ," +
				TableInfo.COLUMN_SITE_PORT + " INTEGER ," +
				TableInfo.COLUMN_USER_ID + " TEXT ," + 
				TableInfo.COLUMN_USER_PWD + " TEXT ," +
				TableInfo.COLUMN_WEB_PORT + " INTEGER ," + 
				TableInfo.COLUMN_P2P_TYPE + " INTEGER " + 
				");"
		); // SQL Query String
	
		Log.i("DBManager", "onCreate DB");
	}

	/**
	 * Only databases at version 1 or lower are changed: both columns are added, and existing rows
	 * are filled with 80 and 1. Both statements share one try, so if the first throws, for example
	 * because the column exists, the second is skipped. The SQLException is only printed and the
	 * open continues.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		if(oldVersion <= 1) {
			
			try {
				// DB 버전 업데이트 구현
				db.execSQL("ALTER TABLE "+ TableInfo.TABLE_NAME + " ADD COLUMN " + TableInfo.COLUMN_WEB_PORT + " INTEGER DEFAULT 80");
				db.execSQL("ALTER TABLE "+ TableInfo.TABLE_NAME + " ADD COLUMN " + TableInfo.COLUMN_P2P_TYPE + " INTEGER DEFAULT 1");
			} catch (SQLException e) {
				e.printStackTrace();
			}		
			Log.i("DBManager", "==========<OnUpgrade DB>==========");
		}		
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.i("DBManager", "onOpen DB");
	}


	/**
	 * DBRelease always leaves DeviceList null, so every call builds a new empty list; Init then
	 * finds its ArrayList already allocated.
	 */
	public void InitDB() {
				
		DBRelease();
		
		if( DeviceList == null)
			DeviceList = new DeviceList();
		
		DeviceList.Init();
	}
	
	public void DBRelease() {
		
		if( DeviceList != null)
		{
			DeviceList.DeleteAll();
			DeviceList = null;
		}
	}
	
	/**
	 * Clears DeviceList first so a reload never duplicates entries, then copies each row into a
	 * new DeviceInfo whose id is the row's _ID. An empty table leaves the list empty and only
	 * logs.
	 */
	public void readDB() {

		DeviceList.DeleteAll();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TableInfo.TABLE_NAME);

		// get a readable database object
		SQLiteDatabase db = getReadableDatabase();

		Cursor c; 
				
		c = qb.query(db, new String[] {
				TableInfo.TABLE_NAME + "." + TableInfo._ID, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_SITE_NAME, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_SITE_IP,
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_SITE_PORT, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_USER_ID, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_USER_PWD,
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_WEB_PORT, 
				TableInfo.TABLE_NAME + "." + TableInfo.COLUMN_P2P_TYPE 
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
					Log.i(DEBUG_TAG, "Site : " + i);			
					
					DeviceInfo	site = new DeviceInfo();
					
					site.id 		= c.getInt( c.getColumnIndex( 		TableInfo._ID));
					site.siteName 	= c.getString( c.getColumnIndex( 	TableInfo.COLUMN_SITE_NAME));					
					site.siteIP 	= c.getString( c.getColumnIndex( 	TableInfo.COLUMN_SITE_IP));					
					site.sitePort 	= c.getInt( c.getColumnIndex( 		TableInfo.COLUMN_SITE_PORT));
					site.userID 	= c.getString( c.getColumnIndex( 	TableInfo.COLUMN_USER_ID));
					site.userPW 	= c.getString( c.getColumnIndex( 	TableInfo.COLUMN_USER_PWD));
					site.webPort 	= c.getInt( c.getColumnIndex( 		TableInfo.COLUMN_WEB_PORT));
					site.p2pType 	= c.getInt( c.getColumnIndex( 		TableInfo.COLUMN_P2P_TYPE));

					Log.i(DEBUG_TAG, "Site Info : " + site.id + ", " + site.siteName);
					DeviceList.Add(site);	
					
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
	 * The in-memory list is cleared only when res is above 0, so on an empty table the failure
	 * line is logged and DeviceList keeps whatever it held.
	 */
	public void DeviceList_DeleteAll() {

		SQLiteDatabase db = getWritableDatabase();
		
		int res = db.delete(TableInfo.TABLE_NAME, null, null);
		db.close();
		
		if(res > 0) {
			
		    Log.i(DEBUG_TAG, "DeviceList and DBTable Delete All success");
			DeviceList.DeleteAll();
		}
		else
		{
			Log.i(DEBUG_TAG,"SiteDeleteAll Fail");
		}
	}
	
	public void add(String strSiteName, String strSiteIP, int sitePort, String userName, String userPW, int webPort, int p2pType) {

		ContentValues values = new ContentValues();
		Long res = 0L;
		
		values.put(TableInfo.COLUMN_SITE_NAME, strSiteName);	
		values.put(TableInfo.COLUMN_SITE_IP, strSiteIP);
		// Ports and p2p type go in as decimal strings. The INTEGER affinity of these columns makes
		// SQLite store a numeric string such as "554" as the integer 554, which readDB reads back
		// with getInt.
		values.put(TableInfo.COLUMN_SITE_PORT, Integer.toString(sitePort));
		values.put(TableInfo.COLUMN_USER_ID, userName);			
		values.put(TableInfo.COLUMN_USER_PWD, userPW);	
		values.put(TableInfo.COLUMN_WEB_PORT, Integer.toString(webPort));
		values.put(TableInfo.COLUMN_P2P_TYPE, Integer.toString(p2pType));
		// insert 
        SQLiteDatabase db = getWritableDatabase();
        res = db.insert(TableInfo.TABLE_NAME, null, values);
   
        db.close();
	
        // insert returns -1 on error, so only a real row id logs success and reloads the list.
        if (res >= 0) {
        	
        	Log.i(DEBUG_TAG, "Success_add");
			Log.i(DEBUG_TAG, "add site info : " + 
					strSiteName + "," + strSiteIP + "," + sitePort + "," + userName + "," + webPort + "," + p2pType);
        	
            readDB();
        } else {
        	Log.i(DEBUG_TAG, "Fail_add");
        }
	}

	/**
	 * Overwrites all seven columns of the row whose _ID equals id; update returns 0 when no such
	 * row exists, and then the list is not reloaded.
	 */
	public void modify(int id, String strSiteName, String strSiteIP, int sitePort, String userName, String userPW, int webPort, int p2pType) {

		int res;		
		ContentValues values = new ContentValues();
		
		values.put(TableInfo.COLUMN_SITE_NAME, strSiteName);	
		values.put(TableInfo.COLUMN_SITE_IP, strSiteIP);
		values.put(TableInfo.COLUMN_SITE_PORT, Integer.toString(sitePort));
		values.put(TableInfo.COLUMN_USER_ID, userName);			
		values.put(TableInfo.COLUMN_USER_PWD, userPW);	
		values.put(TableInfo.COLUMN_WEB_PORT, Integer.toString(webPort));
		values.put(TableInfo.COLUMN_P2P_TYPE, Integer.toString(p2pType));
	
		// update datas
		SQLiteDatabase db = getWritableDatabase();
		res = db.update(TableInfo.TABLE_NAME, values, TableInfo._ID + "=?", new String[]{Integer.toString(id)});
		db.close();

		if (res > 0) {
			Log.i(DEBUG_TAG, "Success_Mod");
			readDB();
		} else {
			Log.i(DEBUG_TAG, "Fail_Mod");
		}
	}

	/**
	 * Only a delete that removed a row reloads the list.
	 */
	public void delete(int id) {

		SQLiteDatabase db = getWritableDatabase();
		int res = db.delete (TableInfo.TABLE_NAME, TableInfo._ID + "=?", new String[]{Integer.toString(id)});
		db.close();

		if (res > 0) {
			Log.i(DEBUG_TAG, "Success_del");
			readDB();
		} else {
			Log.i(DEBUG_TAG, "Fail_del");
		}	
	}

}
