/*
 * Opens and creates the app's SQLite files through SQLiteOpenHelper. Every constructor funnels
 * into the four-argument one. The defaults are Constants.DATABASE_NAME for the name, VERSION for
 * the version and a null cursor factory. When a database file is first created, onCreate builds
 * three tables: emp_downfile, msginfo and msgconfig, the last two of which DBAdapter uses.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.uitl.Log4j;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * onUpgrade has an empty body, so raising this number leaves existing tables as they are.
	 */
	private static final int VERSION=1; 

	private static final String DB_CREATE = "create table if not exists msginfo (_id integer primary key autoincrement, msgId varchar[20] not null, tokenId varchar[128] not null,alertMsg varchar[256] ,msg varchar[1024] ,type varchar[256] ,rcvTime datetime );";
	private static final String DB_MSG_CONFIG="create table if not exists msgconfig(_id integer primary key autoincrement,appId varchar(256) ,msgType varchar(128) ,url varchar(256),audio varchar(128),notifyType varchar(2))";
	public DatabaseHelper(Context context){
		this(context,Constants.DATABASE_NAME);
	}
	public DatabaseHelper(Context context,String dataBaseName){
		this(context,dataBaseName,VERSION);
		
	}
	public DatabaseHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// onCreate runs once per new database file, so test_db, which TestSQLiteActivity opens,
		// also gets all three tables.
		db.execSQL("create table emp_downfile("
			    + "id integer primary key,"
			    + "url varchar(20),"
			    + "fileName varchar(20),"
				+ "toPath varchar(20),"
				+ "currentSize varchar(20)," 
			    + "totalSize varchar(20)," 
			    + "down_date varchar(20),"
			    + "state varchar(20)"
			    + ")");
		Log4j.debug("msginfo", "创建数据库");
		db.execSQL(DB_CREATE);
		db.execSQL(DB_MSG_CONFIG);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
