/*
 * Client side of file downloads. It is a singleton that maps destination paths to DownFile tasks
 * and sends start, pause and resume commands to DownFileService as intents whose numeric "code"
 * extra selects the action. It listens for the service's broadcasts and turns them into calls on
 * each task's callback. It also reads and deletes the emp_downfile rows the service maintains,
 * returning them as JSON array strings. A path is added to the map before the service is asked to
 * start it, and removed when a broadcast reports it finished, failed or already running.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownFileManagerBridge {
	/**
	 * Built from whichever activity first calls getInstance; later activities are ignored until
	 * setNULL clears it, after which the next call builds a new receiver, map and database helper.
	 */
	static DownFileManagerBridge instance;
	/**
	 * Keyed by destination path, because the service's broadcasts carry only toPath and onReceive
	 * looks tasks up by it.
	 */
	private Map<String, DownFile> downfiles;

	public DatabaseHelper dbHelper;
	BaseActivity context;

	private DownFileManagerBridge(BaseActivity context) {
		this.context = context;
		downfiles = new HashMap<String, DownFile>();
		// The action string matches exactly the one DownFileService broadcasts on.
		IntentFilter filter = new IntentFilter("emp.down.files.");
		fileReceiptBroadCast = new FileReceiptBroadCast();
		context.registerReceiver(fileReceiptBroadCast, filter);
		dbHelper = new DatabaseHelper(context);
		context.getFunctions().put("downfile", "yes");
	}

	public static DownFileManagerBridge getInstance(BaseActivity activity) {
		if (instance == null) {
			instance = new DownFileManagerBridge(activity);

		}

		return instance;
	}
	
	public static void setNULL(){
		instance=null;
	}

	/**
	 * Callers must key by the destination path, or broadcasts for this task will never find it.
	 */
	public void addDownFile(String fileName, DownFile file) {

		downfiles.put(fileName, file);
	}

	/**
	 * 删除所有下载任务
	 */
	public void deleteAllDownFile() {
		// Only the table rows and the in-memory map are cleared; the service's running handlers
		// and the files on disk are not touched.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from emp_downfile ";
		db.execSQL(sql);
		db.close();
		downfiles.clear();

	}

	/**
	 * 删除指定下载任务（包括删除掉已下载文件）
	 * 
	 * @param toPath
	 *            文件路径
	 */
	public String deleteDownFile(String toPath) {
		if(toPath.startsWith("sd://")){
			toPath = Environment.getExternalStorageDirectory().toString()+"/"+toPath.substring("sd://".length());

		}else if(toPath.startsWith("file://")){
			toPath = ResourceManager.getInstallRootPath()+toPath.substring("file://".length());
		}
		// A throwaway DownFile carrying only the path is enough for stop, which sends just the
		// file name to the service.
		stop(new DownFile(context,null, toPath,null));
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "delete from emp_downfile where topath = ?";
		db.execSQL(sql, new String[] { toPath });
		db.close();
		try {
			FileUtil.deleteFile(toPath);
		} catch (IOException e) {
			e.printStackTrace();
			// When file deletion throws, the row is already gone but the map entry stays, and the
			// caller gets the string "false".
			return "false";
		}
		downfiles.remove(toPath);
		return "true";
	}

	/**
	 * 取得所有任务列表
	 */
	public String getAllTaskList() {
		String sql = "select * from emp_downfile  order by down_date desc";
		JSONArray taskArray = getInstance(context).getDownFilesJson(sql);
		return taskArray.toString();
	}

	/**
	 * Runs the given SQL and builds one JSON object per row, renaming the columns for callers.
	 * Progress is size / totalSize * 100; for example, 250 of 1000 gives 25.0. A totalSize of 0,
	 * which is what the service writes when a download starts, is reported as 100. If a field
	 * throws JSONException, the partly filled object is still appended.
	 */
	public JSONArray getDownFilesJson(String sql) {
		JSONArray datas = new JSONArray();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);


		if (cursor != null) {

			while (cursor.moveToNext()) {
				JSONObject data = new JSONObject();
				try {
					data.put("id", cursor.getString(cursor.getColumnIndex("id")));
					data.put("remoteUrl", cursor.getString(cursor.getColumnIndex("url")));
					data.put("name", cursor.getString(cursor.getColumnIndex("fileName")));
					data.put("localPath", cursor.getString(cursor.getColumnIndex("toPath")));
					data.put("size", cursor.getString(cursor.getColumnIndex("currentSize")));
					data.put("totalSize",cursor.getString(cursor.getColumnIndex("totalSize")));
					data.put("status",cursor.getString(cursor.getColumnIndex("state")));
					Log.d("downfile",data.getString("size")+"    "+data.getString("totalSize"));
					if(data.getDouble("totalSize")==0){
						data.put("progress", 100);
					}else{
						data.put("progress",data.getDouble("size") / data.getDouble("totalSize") * 100);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				datas.put(data);
			}
		}
		cursor.close();
		db.close();

		return datas;
	}

	/**
	 * 取得平台管理的任务列表
	 */
	public String getSystemTaskList() {
		// Selects only rows whose path starts with the platform download directory.
		String sql = "select * from emp_downfile where topath like'"
				+ ResourceManager.getDownLoadDir() + "%' order by down_date desc";

		JSONArray systemArray = getInstance(context).getDownFilesJson(sql);
		return systemArray.toString();
	}

	public String getTask(String toPath) {
		if(toPath.startsWith("sd://")){
			toPath = Environment.getExternalStorageDirectory().toString()+"/"+toPath.substring("sd://".length());

		}else if(toPath.startsWith("file://")){
			toPath = ResourceManager.getInstallRootPath()+toPath.substring("file://".length());
		}
		// quotes in the path are doubled so they stay inside the SQL string literal
		String sql = "select * from emp_downfile where topath='" + toPath.replace("'", "''") + "'  order by down_date desc";
		JSONArray taskArray = getInstance(context).getDownFilesJson(sql);
		return taskArray.toString();
	}

	/**
	 * 取得用户管理的任务列表
	 */
	public String getUserTaskList() {
		// Keeps the rows whose localPath does not contain DownFileSetings.DONW_FILE_DIR.
		String sql = "select * from emp_downfile  order by down_date desc";
		JSONArray taskArray = getInstance(context).getDownFilesJson(sql);
		
		JSONArray otherArray = new JSONArray();
		for (int i = 0; i < taskArray.length(); i++) {
			String path = null;
			try {
				path = taskArray.getJSONObject(i).getString("localPath");
			} catch (JSONException e) {				
			}
			if (!path.contains(DownFileSetings.DONW_FILE_DIR)) {
				try {
					otherArray.put(taskArray.getJSONObject(i));
				} catch (JSONException e) {

				}
			}
		}

		return otherArray.toString();
	}

	/**
	 * 暂停正在下载的文件
	 * 
	 * @param toPath
	 */
	public void pauseDonwFile(String toPath) {
		new DownFile(context,null, toPath,null).stop();
	}

	/**
	 * 重新下载指定文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param url
	 *            远程路径
	 */
	public void reStartDownFile(String fileName, String url) {
		// fileName must be the destination path, because the service treats it as toPath and
		// resumes into that file.
		new DownFile(context,url, fileName,null).reStart();
	}

	/**
	 * Messages for paths not in the map, or for tasks without a callback, are dropped. Code 102
	 * (download started) is received but not acted on.
	 */
	public class FileReceiptBroadCast extends BroadcastReceiver {

		// codes sent by DownFileService: 100 already running, 103 progress, 104 done, 105 failed
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String message = intent.getStringExtra("broadCastData");
			try {
				// The service builds some messages with single-quoted strings and unquoted keys;
				// org.json's lenient parser accepts both.
				JSONObject messageJson = new JSONObject(message);
				String toPath = messageJson.getString("toPath");
				// getString also returns numeric codes as text, so the 100 that the service puts
				// as a number still compares equal to "100".
				String code = messageJson.getString("code");
				DownFile file = downfiles.get(toPath);
				DownFileProcess process = null;
				if (file != null) {
					process = file.getProcess();
				}
				if (file != null && process != null && code != null) {
					if (code.equals("100")) {
						if (process != null) {
							String data = messageJson.getString("result");
							process.onFailure(Integer.parseInt(code), data);
						}
						downfiles.remove(toPath);

					}
					if (code.equals("105")) {
						String data = messageJson.getString("result");
						if (process != null) {
							process.onFailure(Integer.parseInt(code), data);
						}
						if (toPath != null) {
							downfiles.remove(toPath);
						}
					}
					if (code.equals("103")) {
						String data = messageJson.getString("result");
						// For code 103, result is a nested object; getString returns its JSON
						// text, which is parsed again here.
						JSONObject dataJson = new JSONObject(data);
						int total = dataJson.getInt("totalSize");
						int downloaded = dataJson.getInt("currentSize");
						if (process != null) {
							process.loading(downloaded, total);
						}
					}
					if (code.equals("104")) {
						if (toPath != null) {
							// The entry is removed before onSuccess runs, so the callback may
							// start the same path again without being rejected as a duplicate.
							downfiles.remove(toPath);
						}
						if (process != null) {
							process.onSuccess(new File(toPath));
						}

					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public FileReceiptBroadCast fileReceiptBroadCast;

	/**
	 * Unlike start, this overwrites any map entry and always sends code 2; duplicate detection is
	 * left to the service, which answers with code 100.
	 */
	public void restart(DownFile file) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra("file_url", file.getUrl());
		intent.putExtra("fileName", file.getFileName());
		intent.putExtra("code", 2);
		downfiles.put(file.getFileName(), file);

		context.startService(intent);

	}

	public void start(DownFile file) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra("file_url", file.getUrl());
		intent.putExtra("fileName", file.getFileName());
		intent.putExtra("code", 0);

		// A path already in the map gets an immediate code 100 failure on the caller's callback,
		// and no intent is sent.
		if (!downfiles.containsKey(file.getFileName())) {
			downfiles.put(file.getFileName(), file);
			context.startService(intent);

		} else {
			DownFileProcess p = file.getProcess();
			if (p != null) {
				p.onFailure(100, file.getFileName() + "正在下载...");
			}
		}

	}

	/**
	 * Only sends code 1. The map entry is not removed here, so until something else removes it,
	 * start for the same path keeps answering 100, while restart overwrites it.
	 */
	public void stop(final DownFile file) {
		Intent intent = new Intent(context, DownFileService.class);
		intent.putExtra("fileName", file.getFileName());
		intent.putExtra("code", 1);
		context.startService(intent);
	}

}
