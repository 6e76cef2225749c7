package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Xml;

import java.io.InputStream;

import org.xml.sax.ContentHandler;

public class Res {
	/**
	 * 
	 * @param context
	 * @param id
	 *            ResouceID
	 * @return int length
	 */
	public static int getArrayLength(Context context, int id) {
		return context.getResources().getStringArray(id).length;
	}

	public static String getArrayValue(Context context, int id, int index) {
		// An index outside the array throws ArrayIndexOutOfBoundsException.
		return context.getResources().getStringArray(id)[index];
	}

	public static String[] getArrayValues(Context context, int id) {
		return context.getResources().getStringArray(id);
	}

	public static String getString(Context context, int id) {
		return context.getString(id);
	}

	private static InputStream getRawStream(Context context, int id) {
		return context.getResources().openRawResource(id);
	}

	/**
	 * 读取Res文件
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String readRawFile(Context context, int id)
	{
		InputStream in = getRawStream(context, id);
		return Stream.inputStream2String(in);
	}

	/**
	 * 获取开发者通过Res定义的xml配置
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	private static XmlResourceParser getXmlParser(Context context, int id) {
		return context.getResources().getXml(id);
	}

	/**
	 * 
	 * 解析Res文件，注意事项 1、此文件必须是开发者通过Res定义的Xml文件 2、必须指定handler对象
	 * 
	 * @param context
	 * @param id
	 *            Res资源ID
	 * @param handler
	 *            用于处理解析事件
	 */
	public static void saxParseRawXml(Context context, int id,
			ContentHandler handler)     {
		InputStream in = getRawStream(context, id);
		try {
			// The raw stream is read as UTF-8 whatever the file declares; parse errors are
			// swallowed, so the handler may get only part of the events.
			Xml.parse(in, Xml.Encoding.UTF_8, handler);
		} catch (Exception e) {
			
		} finally {
			try {
				in.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 
	 * 解析Res文件，注意事项：此文件必须是开发者通过Res定义的Xml文件
	 * 
	 * @param context
	 * @param id
	 *            Res资源ID
	 * @param handler
	 *            未使用，解析由XmlPullHandler.doParse完成
	 */
	public static void xpParseXml(Context context, int id,
			XmlPullHandler handler) {
		XmlResourceParser xmlParser = getXmlParser(context, id);
		try {
			// Parsing runs on the compiled XML parser from getXml, so the resource must be an XML
			// resource, not a raw file.
			XmlPullHandler.doParse(xmlParser);
		} catch (Exception e) {
		}
	}

	/**
	 * Combine packageName and filename.
	 * @param context
	 * @param file
	 * @return
	 */
	public static int getResId(Context context, String file) {
		String fullName;
		// A name without ":" is taken to belong to this app's own package; a name with ":" is
		// passed on unchanged.
		if (! file.contains(":")) {
			fullName = context.getPackageName() + ":" + file;
		} else {
			fullName = file;
		}
		// getIdentifier with null type and package needs the full "package:type/name" form, e.g.
		// "com.example:raw/config"; it returns 0 when nothing matches.
		return context.getResources().getIdentifier(fullName,
				null, null);
	}
}
