/*
 * Reads bundled asset files as streams, strings or file URLs, and copies an asset file or a whole
 * asset directory tree to a filesystem path. Read failures in getFileStream and readAssetFile are
 * logged and turned into a null stream or an empty string. The copy lets IOException escape to the
 * caller.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Title: Assets</p>
 * <p>Description: 读取asset文件</p>
 */
public class Assets {

	/**
	 * asset文件访问前缀
	 */
	static final String PRE_URL="file:///android_asset/";
	/**
	 * 拷贝重要模块资源到sdcard里面，如果已经存在，会覆盖
	 * 
	 * @param context
	 *            上下文对象
	 * @param assetsSrc
	 *            要拷贝的资源地址
	 * @param des
	 *            拷贝到的目标地址
	 * @throws IOException
	 */
	public static void assetsToDataSpace(Context context, String assetsSrc,
			String des) throws IOException {
		String[] list = context.getAssets().list(assetsSrc);
		// A path that lists at least one entry is a directory and is copied recursively; an empty
		// asset directory lists nothing and so takes the file branch.
		if (list.length > 0) {
			// 是目录
			File desFile = new File(des);
			// Parent directories must exist before children are written, and mkdirs creates the
			// whole chain.
			desFile.mkdirs();
			for (String file : list) {
				assetsToDataSpace(context, assetsSrc + File.separator + file,
						des + File.separator + file);
			}
		} else {
			// 是文件
			InputStream is = context.getAssets().open(assetsSrc);
			// Any existing file at des is overwritten.
			FileOutputStream fos = new FileOutputStream(new File(des));
			byte[] buffer = new byte[1024];
			int byteCount = 0;
			while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
				// buffer字节
				fos.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
			}
			is.close();
			fos.close();
		}
	}

	/**
	 * 获取Assets文件
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static InputStream getFileStream(Context context, String fileName) {
		InputStream is = null;
		AssetManager am = context.getAssets();
		try {
			is = am.open(fileName);
		} 
		catch (Exception e) {
			Log4j.debug(e.toString());
		}
		// Null when open failed; the caller owns the returned stream and must close it.
		return is;
	}

	/**
	 * 获取Asset文件全路径
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getUrl(String fileName) {
		return PRE_URL + fileName;
	}

	/**
	 * 读取Asset文件内容
	 * 
	 * @param context
	 * @param fileName
	 * @return
	 */
	public static String readAssetFile(Context context, String fileName) {
		String res = "";
		InputStream in = null;
		try {
			AssetManager am = context.getAssets();
			in = am.open(fileName);
			res = Stream.inputStream2String(in);
		} catch (Exception e) {
			Log4j.debug(e.toString());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				Log4j.debug(e.toString());
			}
		}
		return res;
	}

}
