/*
 * Stores text in app-private files and loads, scales and downloads images. Text goes through
 * _fileWrite, which wraps it with Tools.encryptString before writing; fileRead undoes that with
 * Tools.decryptString. saveImage fetches an image from a URL and stores it as a PNG file.
 * threadSaveImage runs saveImage on a shared pool. getImage reads such a file back, scaled to the
 * screen density, so it finds a file only after a save has finished.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.peldelia.emp.client.debug.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件存储有关的工具类
 * 
 * 
 */
public class Storage {

	/**
	 * Shared by every threadSaveImage call: at most 10 downloads run at once and the rest wait in
	 * the queue. Nothing here shuts the pool down.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(10);

	/**
	 * 写到文件数据
	 * 
	 * @param context
	 * @param path
	 * @param strData
	 * @param mode
	 * @throws Exception
	 */
	public static void _fileWrite(Context context, String path, String strData, int mode) throws Exception {
		FileOutputStream out = null;
		PrintWriter pw = null;

		try {
			// The mode is passed straight to openFileOutput; priFileWrite passes MODE_PRIVATE,
			// which replaces any existing content.
			out = context.openFileOutput(path, mode);
			pw = new java.io.PrintWriter(out);
			// Adds 4 random characters before the text and 3 after it, then flips the lowest bit
			// of each byte; decryptString in fileRead reverses both steps.
			strData = Tools.encryptString(strData);
			pw.write(strData);
			pw.flush();
		} finally {
			if (pw != null) {
				pw.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 从文件读取数据
	 * 
	 * @param context
	 * @param path
	 * @return
	 */
	public static String fileRead(Context context, String path) {
		String strFile = null;
		try {
			// A missing file returns null without logging; any other failure is logged.
			strFile = Stream.inputStream2String(context.openFileInput(path));
			strFile = Tools.decryptString(strFile);
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			Log4j.debug(e);
		}
		return strFile;
	}

	public static Drawable getImage(Context context, String imgFile)
			throws IOException {

		Drawable d = null;
		Bitmap bm = null;
		InputStream in = null;
		try {
			in = context.openFileInput(imgFile);
			Bitmap myBmp = BitmapFactory.decodeStream(in);
			// The scale is relative to a 160 dpi baseline: at 480 dpi it is 3.0, so a 100x50 image
			// becomes 300x150.
			float scale = (float) Act.getScreenDPI(context) / 160;
			int width = (int) (myBmp.getWidth() * scale);
			int height = (int) (myBmp.getHeight() * scale);
			bm = Bitmap.createScaledBitmap(myBmp, width, height, false);
			Log.d("size", bm.getHeight() + "," + bm.getWidth() + ","
					+ bm.getDensity());
		} catch (Exception e) {
			// A failure while decoding or scaling returns null, for example when the file is not
			// an image and myBmp is null; the finally block still closes the stream.
			return d;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		d = new BitmapDrawable(bm);

		return d;
	}

	public static boolean priFileWrite(Context context, String path,
			String strData) {
		boolean res = false;
		Log.d("strData", strData);
		try {
			// Returns true only when the write and both closes finish without an exception.
			_fileWrite(context, path, strData, Context.MODE_PRIVATE);
			res = true;
		} catch (Exception e) {
			Log4j.debug(e);
		}
		return res;
	}

	public static void saveImage(Context context, String file, String path)
			throws IOException {
		URL url = new URL(path);
		InputStream in = url.openStream();
		BitmapDrawable d;
		try {
			// The input stream is closed before the bitmap is used, because the drawable already
			// holds the decoded pixels.
			d = (BitmapDrawable) Drawable.createFromStream(in, path);
		} finally {
			in.close();
		}
		Bitmap bm = d.getBitmap();
		FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
		// PNG is lossless, so the quality value of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		try {
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void threadSaveImage(final Context context,
			final String file, final String path) {
		// Returns at once; a failed download is only printed, and the caller gets no result.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					Log.v("--->", "load the picture");
					saveImage(context, file, path);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
