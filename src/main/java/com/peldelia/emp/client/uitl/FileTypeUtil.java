package com.peldelia.emp.client.uitl;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 文件类型工具类
 */
public class FileTypeUtil {

	/**
	 * Keys are lowercase and have no dot, matching the extension as getMIMEType prepares it.
	 */
	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("3gp", "video/3gpp");
		MIME_TYPES.put("apk", "application/vnd.android.package-archive");
		MIME_TYPES.put("avi", "video/x-msvideo");
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("htm", "text/html");
		MIME_TYPES.put("html", "text/html");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("js", "application/x-javascript");
		MIME_TYPES.put("json", "application/json");
		MIME_TYPES.put("m4a", "audio/mp4a-latm");
		MIME_TYPES.put("mp3", "audio/x-mpeg");
		MIME_TYPES.put("mp4", "video/mp4");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("rar", "application/x-rar-compressed");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("wav", "audio/x-wav");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("xml", "text/xml");
		MIME_TYPES.put("zip", "application/zip");
	}

	/**
	 * 根据文件扩展名取MIME类型，未知类型返回通配类型
	 * 
	 * @param file
	 * @return
	 */
	public static String getMIMEType(File file) {
		// Only the name is read, so the file does not have to exist.
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return "*/*";
		}
		// Lowercasing in Locale.US turns "PHOTO.JPG" into "jpg" whatever the device language.
		String ext = name.substring(dot + 1).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		// The table covers the common types where the system map has no entry.
		if (type == null) {
			type = MIME_TYPES.get(ext);
		}
		return type == null ? "*/*" : type;
	}
}
