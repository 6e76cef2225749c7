package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 分享相关工具类
 */
public class ShareUtil {

	/**
	 * 读取AndroidManifest中application的meta-data，没有时返回null
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static String getMetaInfo(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData == null) {
				return null;
			}
			// A value that looks like a number is stored as one, so it is read as an Object.
			Object value = metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of our own package is reported as null, the same as a missing key.
			return null;
		}
	}

	/**
	 * 图片转为PNG字节数组
	 * 
	 * @param bmp
	 * @param needRecycle
	 *            转换后是否回收图片
	 * @return
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// After recycling, the caller must not draw or compress bmp again; the bytes are already
		// in output.
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		// Closing a ByteArrayOutputStream has no effect, so the exception is never expected.
		try {
			output.close();
		} catch (IOException e) {
		}
		return result;
	}
}
