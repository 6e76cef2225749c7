/*
 * Android service that performs the downloads with afinal's FinalHttp, driven by intents whose
 * "code" extra selects a fresh start (0), a pause (1) or a resume (2). Active transfers live in
 * items, keyed by destination path. Each download callback records state and byte counts in the
 * emp_downfile table and broadcasts a JSON message on action "emp.down.files." for
 * DownFileManagerBridge's receiver. State "1" is written while bytes arrive, and "0" on start,
 * pause, failure and success.
 */
package com.peldelia.emp.client.core.component.downfile;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.peldelia.emp.client.core.component.db.DatabaseHelper;
import com.peldelia.emp.client.uitl.DateStyle;
import com.peldelia.emp.client.uitl.DateUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DownFileService extends Service {

  /**
   * Presence of a path means a transfer is active; success, failure and pause each remove it.
   */
  private Map<String, HttpHandler<File>> items;
  private DatabaseHelper dbHelper = null;
  /**
   * Shared by all callbacks; each one reopens and closes it rather than keeping it open.
   */
  private SQLiteDatabase db = null;
  private Cursor cursor;

  @Override
  public IBinder onBind(Intent arg0) {

    // Returning null means the service can only be started with intents, not bound.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    dbHelper = new DatabaseHelper(this);
    items = new LinkedHashMap<String, HttpHandler<File>>();
  }

  @Override
  public void onDestroy() {
    // Cancels every active transfer so no callback keeps writing after the service is gone.
    for (HttpHandler<File> h : items.values()) {
      h.stop();
    }
    items.clear();
    items = null;

    super.onDestroy();
  }

  @Override
  public void onStart(Intent intent, int startId) {
    super.onStart(intent, startId);
    // A null intent is ignored, and an intent without "code" falls to -1 and then to default,
    // doing nothing.
    if (intent != null) {
      switch (intent.getIntExtra("code", -1)) {
      case 0:
        String fileName = intent.getStringExtra("fileName");
        String url = intent.getStringExtra("file_url");
        start(url, fileName);
        break;
      case 1:
        // The "fileName" extra holds the destination path, which is why it is matched against the
        // toPath column and used as the items key.
        fileName = intent.getStringExtra("fileName");
        HttpHandler<File> h = items.get(fileName);
        db = dbHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("state", "0");
        db.update("emp_downfile", values, "toPath=?", new String[] { fileName });
        db.close();
        Log.d("downfile", "暂停下载文件" + fileName);
        if (h != null) {
          h.stop();
        }
        // Removed even when no handler existed, so a later start for this path is not refused.
        items.remove(fileName);
        break;
      case 2:
        fileName = intent.getStringExtra("fileName");
        url = intent.getStringExtra("file_url");
        restart(url, fileName);
        break;
      default:
        break;
      }
    }

  }

  /**
   * Unlike start, this neither deletes the existing file nor creates a row. The true argument asks
   * afinal to resume from the bytes already in the target file, and the progress updates rely on a
   * row left by an earlier start.
   */
  public void restart(final String url, final String toPath) {
    if (items.containsKey(toPath)) {
      Log.d("downfile", "正在下载，不能重复下载！>>>>>>>>>>>>>>>" + toPath);
      JSONObject json = new JSONObject();
      try {
        json.put("code", 100);
        json.put("toPath", toPath);
        json.put("result", "正在下载，不能重复下载");
      } catch (JSONException e) {

        e.printStackTrace();
      }
      sendBroadcast("emp.down.files.", json.toString());
    } else {
      FinalHttp fh = new FinalHttp();
      HttpHandler<File> item = fh.download(url, null, toPath, true, new AjaxCallBack<File>() {

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
          super.onFailure(t, errorNo, strMsg);
          Log.d("downfile", "重复下载失败：" + strMsg);
          db = dbHelper.getReadableDatabase();
          ContentValues values = new ContentValues();
          values.put("state", "0");
          db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
          db.close();
          // Code 105 carries the throwable's text as result; the bridge passes it to onFailure and
          // drops the task.
          sendBroadcast("emp.down.files.", "{code:'105',toPath:'" + toPath + "',result:'"
              + t.toString() + "'}");
          items.remove(toPath);
        }

        @Override
        public void onLoading(long count, long current) {
          // count is the total and current the bytes so far; for example, count 1000 and current
          // 250 store "250" and "1000", which the bridge reports as progress 25.
          Log.d("downfile", "重新下载" + count + " " + current);
          db = dbHelper.getReadableDatabase();
          ContentValues values = new ContentValues();
          values.put("currentSize", current + "");
          values.put("totalSize", count + "");
          values.put("state", "1");
          db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
          db.close();
          Log4j.debug("正在下载:" + toPath);
          sendBroadcast("emp.down.files.", "{code:'103',toPath:'" + toPath
              + "',result:{currentSize:" + current + ",totalSize:" + count + "}}");

        }

        @Override
        public void onStart() {
          // Only announces code 102; the row's sizes and date are left as they were, unlike start.
          sendBroadcast("emp.down.files.", "{code:'102',toPath:'" + toPath + "',result:'开始下载'}");

        }

        @Override
        public void onSuccess(File t) {
          Log4j.debug(t.getName());
          items.remove(toPath);
          db = dbHelper.getReadableDatabase();
          ContentValues values = new ContentValues();
          values.put("state", "0");
          db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
          db.close();

          sendBroadcast("emp.down.files.", "{code:'104',toPath:'" + toPath + "',result:'success'}");

        }

      });
      // Stored after download() returns, and removed again by this handler's own success or
      // failure callback.
      items.put(toPath, item);
    }

  }

  public void sendBroadcast(String receiver, String message) {
    Intent broadcast = new Intent();
    broadcast.setAction(receiver);
    // Restricting the broadcast to this app's package keeps it from reaching receivers in other
    // apps.
    broadcast.setPackage(getPackageName());
    broadcast.putExtra("broadCastData", message);
    sendBroadcast(broadcast);
  }

  public void start(final String url, final String toPath) {
    // Splits at the last "/": "/sdcard/a/b.zip" gives directory "/sdcard/a" and name "b.zip". A
    // path without "/" makes lastIndexOf return -1, and substring then throws.
    String dirofile = toPath.substring(0, toPath.lastIndexOf("/"));
    final String fileName = toPath.substring(toPath.lastIndexOf("/") + 1);
    File file = new File(toPath);
    // An old file is deleted only when no transfer for this path is running, so a fresh start
    // resumes from an empty file rather than stale bytes.
    if (file.exists() && file.isFile() && !items.containsKey(toPath)) {
      file.delete();
    }
    FileUtil.creatDir(dirofile);
    try {
      // A failure to create the file is ignored, and the download is attempted anyway.
      FileUtil.createFile(toPath);
    } catch (IOException e) {
    }
    if (items.containsKey(toPath)) {
      JSONObject json = new JSONObject();
      try {
        json.put("code", 100);
        json.put("toPath", toPath);
        json.put("result", "正在下载，不能重复下载");
      } catch (JSONException e) {

        e.printStackTrace();
      }
      sendBroadcast("emp.down.files.", json.toString());
    } else {
      FinalHttp fh = new FinalHttp();
      HttpHandler<File> item = fh.download(url, null, toPath, true, new AjaxCallBack<File>() {

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
          super.onFailure(t, errorNo, strMsg);

          db = dbHelper.getReadableDatabase();
          ContentValues values = new ContentValues();
          values.put("state", "0");
          db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
          db.close();
          sendBroadcast("emp.down.files.", "{code:'105',toPath:'" + toPath + "',result:'"
              + t.toString() + "'}");
          items.remove(toPath);
        }

        @Override
        public void onLoading(long count, long current) {
          db = dbHelper.getReadableDatabase();
          ContentValues values = new ContentValues();
          values.put("currentSize", current + "");
          values.put("totalSize", count + "");
          values.put("state", "1");
          db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
          db.close();
          sendBroadcast("emp.down.files.", "{code:'103',toPath:'" + toPath
              + "',result:{currentSize:" + current + ",totalSize:" + count + "}}");

        }

        @Override
        public void onStart() {

          // Upserts the row: an existing path is reset in place, otherwise a new row is inserted.
          // Both set sizes to "0", state to "0" and down_date to now, which the task lists sort
          // by.
          db = dbHelper.getReadableDatabase();
          cursor = db.query("emp_downfile", new String[] { "toPath" }, "toPath=?",
              new String[] { toPath }, null, null, null);
          if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            db.close();
            db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("fileName", fileName);
            values.put("toPath", toPath);
            values.put("currentSize", "0");
            values.put("totalSize", "0");
            values.put("state", "0");
            values.put("down_date", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
            db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
            db.close();
          } else {
            cursor.close();
            db.close();
            db = dbHelper.getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("url", url);
            values.put("fileName", fileName);
            values.put("toPath", toPath);
            values.put("currentSize", "0");
            values.put("totalSize", "0");
            values.put("state", "0");
            values.put("down_date", DateUtil.DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS));
            db.insert("emp_downfile", null, values);
            db.close();
          }
          sendBroadcast("emp.down.files.", "{code:'102',toPath:'" + toPath + "',result:'开始下载'}");

        }

        @Override
        public void onSuccess(File t) {
          Log4j.debug(t.getName());
          // Removed before the row update and broadcast, so a start triggered by the bridge's
          // success callback is not refused as a duplicate.
          items.remove(toPath);
          db = dbHelper.getReadableDatabase();
          ContentValues values = new ContentValues();
          values.put("state", "0");
          db.update("emp_downfile", values, "toPath=?", new String[] { toPath });
          db.close();
          Log4j.debug("downfile", "保存路径：" + toPath);
          sendBroadcast("emp.down.files.", "{code:'104',toPath:'" + toPath + "',result:'success'}");

        }

      });
      items.put(toPath, item);
    }
  }

}
