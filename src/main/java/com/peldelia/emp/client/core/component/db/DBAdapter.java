/*
 * Wraps a SQLite database with two tables: msginfo holds received messages and msgconfig holds
 * settings keyed by appId and msgType. The adapter offers insert, update, delete and lookup
 * methods for both. open must run before any other method, because it stores the handle in db and
 * every query reads that field directly; close sets db back to null. Reads go through Cursor
 * objects that the private convert helpers turn into MsgInfo or MsgConfig objects. List lookups
 * return null rather than an empty list when no row matches. The write methods are synchronized on
 * the adapter, but reads, open and close are not.
 */
package com.peldelia.emp.client.core.component.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class DBAdapter {

    /**
     * The column names below match the msginfo schema in DatabaseHelper, and KEY_ID is its
     * autoincrement key.
     */
    public static final String DB_TABLE = "msginfo";	
	public static final String KEY_ID="_id";
	public static final String KEY_TOKEN_ID="tokenId";
	public static final String KEY_MSG_ID="msgId";
	public static final String KEY_ALERT_MSG="alertMsg";
	public static final String KEY_MSG="msg";
	public static final String KEY_RCVTIME="rcvTime";
	public static final String KEY_TYPE = "type";
	/**
	 * Null until open succeeds and null again after close.
	 */
	private SQLiteDatabase db;
	private Context context;
	
	

	public DBAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * True when at least one row matches both msgId and tokenId.
	 */
	public boolean checkExist(MsgInfo msgInfo){
		String sql = KEY_MSG_ID + "=? and " + KEY_TOKEN_ID + "=?";
		// String.valueOf turns a null id into the text "null" rather than SQL NULL, so such a call
		// matches only rows storing that literal text.
		String[] whereArgs = {String.valueOf(msgInfo.getMsgId()), String.valueOf(msgInfo.getTokenId())};
		Cursor cursor=	db.query(DB_TABLE, null, sql, whereArgs, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return !(count == 0);
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null) {
			db.close();
			// Clearing the field means any later query needs open again first.
			db=null;
		}
	}
	/**
	 * 删除数据库中所有数据
	 */
	public synchronized long deleteAllData() {
		// With a null where clause, SQLiteDatabase.delete reports 0 instead of the number of rows
		// removed.
		return db.delete(DB_TABLE, null, null);
	}
	
	/**
	 * 根据appId和msgType删除数据库中的配置信息
	 * @param appId
	 * @param msgType
	 * @return
	 */
	public synchronized long deleteMsgConfigData(String appId,String msgType) {
		String[] wheres={appId,msgType};
		// Removes every msgconfig row with exactly this appId and msgType pair, and returns how
		// many were removed.
		return db.delete("msgconfig", "appId=? and msgType=?", wheres);
	}
	

	/**
	 * 删除数据库中的一列
	 */
	public synchronized long deleteOneData(String msgId) {
		// Removes all msginfo rows carrying this msgId, whatever their tokenId.
		return db.delete(DB_TABLE, KEY_MSG_ID + "=?", new String[]{String.valueOf(msgId)});
	}

	/**
	 * 查出所有的配置信息
	 * @return
	 */
	public List<MsgConfig> getAllConfig(String applicationId){
		String [] whereArgs={applicationId};
		// When rows are found, convertToMsgConfig closes the cursor; when none are found, it is
		// closed here.
		Cursor c = db.rawQuery("select * from msgconfig where appId=?", whereArgs);
		if(c.getCount()!=0){
		return convertToMsgConfig(c);
		}else{
		c.close();
		return null;	
		}
	}
	/**
	 * 取得数据库中所有的列
	 */
	public List<MsgInfo> getAllData(String order,String limit) {
		String keys = null;
		// The order text is the direction after msgId, so "desc" gives "msgId desc". Because msgId
		// is text, ascending order puts "10" before "9". Null or empty order leaves SQLite's
		// default order.
		if(order!=null&&!"".equals(order)){
			keys = KEY_MSG_ID + " " +order;
		}
		String keyLimit = null;
		if(limit!=null&&!"".equals(limit)){
			keyLimit=limit;
		}
		// The null projection returns every column in table order, so _id stays at index 0 as
		// ConvertToMsgInfo needs. A limit such as "20" is passed through as text.
		Cursor c= db.query(DB_TABLE, null, null, null, null, null, keys,keyLimit);
		if(c.getCount()!=0){
			return ConvertToMsgInfo(c);
		}else{
			c.close();
			return null;
		}
	}
	/**
	 * Works like getAllData, but the caller supplies the where clause, and its ? placeholders must
	 * match whereArgs one for one.
	 */
	public List<MsgInfo> getData(String sql, String []whereArgs, String order, String limit) {
		String keys = null;
		if(order!=null&&!"".equals(order)){
			keys = KEY_MSG_ID + " " +order;
		}
		Cursor c= db.query(DB_TABLE, null,sql, whereArgs, null, null, keys,limit);
		if(c.getCount()!=0){
			return ConvertToMsgInfo(c);
		}else{
			c.close();
			return null;
		}
	}
	/**
	 * 根据msgType取得配置信息
	 * @param msgType
	 * @return
	 */
	public MsgConfig getOneConfig(String msgType){
		String [] whereArgs={msgType};
		// Only msgType is matched, so configs from different apps that share a type all match
		// here.
		Cursor c = db.rawQuery("select * from msgconfig where msgType=?", whereArgs);
		return this.ConvertToMsgConfig(c);
	}
	/**
	 * 根据msgtype和appid找到制定的该推送消息的信息
	 * 
	 * @param appId
	 * @param msgType
	 * @return
	 */
	public MsgConfig getOneConfig(String appId, String msgType) {
		// A null appId or msgType becomes the text "null" through String.valueOf.
		Cursor c = db.query("msgconfig", null, "appId=? and " 
				+ "msgType=?", new String[]{String.valueOf(appId), String.valueOf(msgType)}, null, null, null);
		return this.ConvertToMsgConfig(c);
	}

	/**
	 * 取得数据库中的一列
	 */
	public List<MsgInfo> getOneData(String msgId) {
		// KEY_ID is listed first on purpose, because moving it would change the id read by
		// ConvertToMsgInfo.
		Cursor c = db.query(DB_TABLE, new String[] { KEY_ID,KEY_ALERT_MSG, KEY_MSG,
				KEY_MSG_ID,  KEY_RCVTIME, KEY_TYPE,KEY_TOKEN_ID }, KEY_MSG_ID + " =?",
				new String[]{String.valueOf(msgId)}, null, null, null);
		return ConvertToMsgInfo(c);
	}




	/**
	 * 向数据库中插入一列
	 */

	public synchronized long insert(MsgInfo ins) {
		// _id is left unset so that SQLite assigns it. insert returns the new row id, or -1 on
		// error, for example when msgId or tokenId is null, since both columns are declared not
		// null.
		ContentValues args = new ContentValues();
		args.put(KEY_MSG_ID, ins.getMsgId());
		args.put(KEY_ALERT_MSG, ins.getAlertMsg());
		args.put(KEY_MSG, ins.getMsg());
		args.put(KEY_RCVTIME, ins.getRcvTime());
		args.put(KEY_TYPE, ins.getType());
		args.put(KEY_TOKEN_ID, ins.getTokenId());
		return db.insert(DB_TABLE, null, args);
	}
	
	/**
	 * 插入一条配置信息
	 * @param msgConfig
	 * @return
	 */
	public synchronized long insertConfig(MsgConfig msgConfig){
		// Nothing makes the appId and msgType pair unique, so inserting the same pair twice leaves
		// two rows that getOneConfig both reads.
		ContentValues args = new ContentValues();
		args.put("appId", msgConfig.getAppId());
		args.put("msgType", msgConfig.getMsgType());
		args.put("url", msgConfig.getUrl());
		args.put("audio", msgConfig.getAudio());
		args.put("notifyType", msgConfig.getNotifyType());
		return db.insert("msgconfig", null, args);
	}

	/**
	 * 打开数据库
	 * 
	 * @throws SQLiteException
	 */
	public void open() throws SQLiteException {
		DatabaseHelper mDbHelper = new DatabaseHelper(context);
		// If opening for writing throws, the adapter falls back to a read-only handle so that
		// lookups can still run.
		try{
			db = mDbHelper.getWritableDatabase();
		}catch(SQLiteException se){
			db = mDbHelper.getReadableDatabase();
		}
		
	}
	/**
	 * Used by getAllConfig.
	 */
	private List<MsgConfig>  convertToMsgConfig(Cursor cursor){
		int len =  cursor.getCount();
		if(len == 0 || !cursor.moveToFirst())
			return null;
		List<MsgConfig> msgConfigs = new ArrayList<MsgConfig>();
		cursor.moveToFirst();
		for (int i = 0; i < len; i++) {
			MsgConfig msgConfig = new MsgConfig();
			// Every column is fetched by name, so the column order of select * does not matter
			// here.
			int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
			String appId = cursor.getString(cursor.getColumnIndex("appId"));
			String audio = cursor.getString(cursor.getColumnIndex("audio"));
			String msgType =  cursor.getString(cursor.getColumnIndex("msgType"));
			String url = cursor.getString(cursor.getColumnIndex("url"));
			msgConfig.setId(id);
			msgConfig.setAppId(appId);
			msgConfig.setAudio(audio);
			msgConfig.setMsgType(msgType);
			msgConfig.setUrl(url);
			msgConfig.setNotifyType(cursor.getString(cursor.getColumnIndex("notifyType")));
			msgConfigs.add(msgConfig);
			cursor.moveToNext();
		}
		cursor.close();
		return msgConfigs;	
	}
	/**
	 * Reads the id from column 0, so every query passed in must put _id first. Closes the cursor.
	 */
	private List<MsgInfo> ConvertToMsgInfo(Cursor c) {
		int len=c.getCount();
		
		if(len==0||!c.moveToFirst()){
			c.close();
			return null;
		}
		List<MsgInfo> mList=new ArrayList<MsgInfo>();
		c.moveToFirst();
		for (int i = 0; i < len; i++) {
			MsgInfo pm = new MsgInfo();
			pm.setId(c.getInt(0));
			pm.setAlertMsg(c.getString(c.getColumnIndex(KEY_ALERT_MSG)));
			pm.setMsg(c.getString(c.getColumnIndex(KEY_MSG)));
			pm.setMsgId(c.getString(c.getColumnIndex(KEY_MSG_ID)));
			pm.setRcvTime(c.getString(c.getColumnIndex(KEY_RCVTIME)));
			pm.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
			pm.setTokenId(c.getString(c.getColumnIndex(KEY_TOKEN_ID)));
			mList.add(pm);	
			c.moveToNext();
		}
		c.close();
		return mList;
	}

	/**
	 * Walks every row but overwrites mc each time, so only the last row is returned. Closes the
	 * cursor.
	 */
	private MsgConfig ConvertToMsgConfig(Cursor c) {
		MsgConfig mc=null;
		int len=c.getCount();
		if(len==0||!c.moveToFirst()){
			c.close();
			return null;
		}
		c.moveToFirst();
		for (int i = 0; i < len; i++) {
			mc=new MsgConfig();
			mc.setId(c.getInt(c.getColumnIndex(KEY_ID)));
			mc.setAppId(c.getString(c.getColumnIndex("appId")));
			mc.setMsgType(c.getString(c.getColumnIndex("msgType")));
			mc.setUrl(c.getString(c.getColumnIndex("url")));
			mc.setAudio(c.getString(c.getColumnIndex("audio")));
			mc.setNotifyType(c.getString(c.getColumnIndex("notifyType")));
			c.moveToNext();
		}
		c.close();
		return mc;
	}
	
	/**
	 * 更新一个列
	 */
	public synchronized long updateOneData(long checkId,
			MsgInfo msgInfo) {

		ContentValues args = new ContentValues();
		args.put(KEY_MSG_ID, msgInfo.getMsgId());
		args.put(KEY_ALERT_MSG, msgInfo.getAlertMsg());
		args.put(KEY_MSG, msgInfo.getMsg());
		args.put(KEY_RCVTIME, msgInfo.getRcvTime());
		args.put(KEY_TYPE, msgInfo.getType());
		args.put(KEY_TOKEN_ID, msgInfo.getTokenId());
		// checkId is joined in as a number, so 7 gives "_id=7". The result is the count of changed
		// rows, which is 0 or 1 because _id is the key. All six columns are overwritten, including
		// with nulls.
		return db.update(DB_TABLE, args, KEY_ID + "=" + checkId, null);
	}
}
