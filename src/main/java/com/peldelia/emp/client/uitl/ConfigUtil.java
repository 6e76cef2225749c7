/*
 * Maps a flat XML document onto a Java object's declared fields, and writes such an object back
 * out, by reflection. Reading creates the object with its no-argument constructor and skips the
 * root element. For each child element it then sets the field named like the tag to that element's
 * text. Writing opens a root tag named by the caller and emits one child per declared field,
 * holding toString() of its value or empty text for null. Reading and writing use the same
 * one-level layout, but every value read back is a String.
 */
package com.peldelia.emp.client.uitl;

import android.util.Xml;

import com.peldelia.emp.client.debug.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML配置读写的函数集合
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ConfigUtil {
	
	/**
	 * 获取类型名称
	 * @param clazz
	 * @return
	 */
	private static String getTypeHelper(Class<?> clazz) { 
        // Array types get their component name plus "[]", applied recursively: a two-dimensional
        // int array gives "int[][]".
        return clazz.isArray() ? getTypeHelper(clazz.getComponentType()) + "[]" : clazz.getName();
    } 
	
	/***
	 * 解析XML文件
	 * 
	 * @param input
	 * @return Object
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 */
	public static Object parse(InputStream input, Class<?> clazz)
			throws XmlPullParserException, IOException,IllegalAccessException,
			InstantiationException {

		Object model = clazz.newInstance();

		XmlPullParser parser = Xml.newPullParser();
		
		parser.setInput(input, "UTF-8");
		
		int eventType = parser.getEventType();
		
		// True until the first start tag, which is the root and carries no field.
		boolean flag = true;
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if (flag) {
					//跳过XML根标记
					flag = false;
				} else {
					String name = parser.getName();
					// nextText returns the element's text and leaves the parser on its end tag; an
					// element with child elements makes it throw, so nesting is not supported.
					String value = parser.nextText();
					
					// The value is always a String, so a field of another type fails to be set,
					// and that failure is only logged.
					setFieldValue(model, name, value);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = parser.next();
		}
		return model;
	}
	
	/***
	 * 解析XML文件
	 * 
	 * @param xmlPath
	 * @return Object
	 */
	public static Object parse(String xmlPath, Class<?> clazz) {
		InputStream inStream = null;
		try {
			Log.v("rss", "\u5f00\u59cb\u89e3\u6790XML..." + xmlPath);
			inStream = FileUtil.getFileInputStream(xmlPath);
			return parse(inStream, clazz);
		} catch (Exception e) {
			Log.e("rss", "\u89e3\u6790XML\u5f02\u5e38\uff1a" + xmlPath + e.getMessage());
			// Any failure, including a missing file or malformed XML, leaves as an unchecked
			// EmpException carrying the message.
			throw new EmpException("", "\u89e3\u6790XML\u5f02\u5e38\uff1a" + e.getMessage(), e);
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/***
	 * 将数据(JavaBean)保存到xml文件
	 * 
	 * @param saveFilePath
	 * @param object
	 * @param name
	 */
	public static void saveXml(String saveFilePath, Object object, String name) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(saveFilePath);
			saveXml(out, "utf-8", object, name);
		} catch (FileNotFoundException e) {
			Log.e("error", "\u4fdd\u5b58XML\u5f02\u5e38\uff1a" + e.getMessage());
		} catch (IllegalArgumentException e) {
			Log.e("error", "\u4fdd\u5b58XML\u5f02\u5e38\uff1a" + e.getMessage());
		} catch (IllegalStateException e) {
			Log.e("error", "\u4fdd\u5b58XML\u5f02\u5e38\uff1a" + e.getMessage());
		} catch (IOException e) {
			Log.e("error", "\u4fdd\u5b58XML\u5f02\u5e38\uff1a" + e.getMessage());
		} catch (IllegalAccessException e) {
			Log.e("error", "\u4fdd\u5b58XML\u5f02\u5e38\uff1a" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * 将数据(JavaBean)保存到xml文件
	 * 
	 * @param output
	 * @param encoding
	 * @param object
	 * @param name
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalAccessException
	 */
	public static void saveXml(OutputStream output, String encoding, Object object, String name) 
			throws IllegalArgumentException, IllegalStateException,IOException, IllegalAccessException {
		
		XmlSerializer serial = Xml.newSerializer();	//获取Xml文档对象
		serial.setOutput(output, encoding);		//设置输出路经与编码方式
		//编写Xml文档开始
		serial.startDocument(encoding, true);
		
		writeXml(serial, object, name);
		
		serial.endDocument();
		// The stream is closed here, so it cannot be written to after saveXml returns.
		output.close();
	}
	

	
	/**
	 * 写xml文件内容
	 * @param serial
	 * @param object
	 * @param name
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalAccessException
	 */
	
	public static void writeXml(XmlSerializer serial, Object object, String name) 
			throws IllegalArgumentException, IllegalStateException,IOException, IllegalAccessException { 
		
		Class clazz = object.getClass();
		
		serial.startTag(null, name);	//Xml文档根标记开始
		
	    // getDeclaredFields gives this class's own fields, static ones included, and none
	    // inherited from superclasses; their order is not specified.
	    for (Field field : clazz.getDeclaredFields()) { 
	       field.setAccessible(true);
	       
	       writeTag(serial, field.getName(), field.get(object) != null ?field.get(object).toString():"" );
	       
	    }
	    
		serial.endTag(null, name);		//Xml文档根标记结束
	   
	}
	
	/**
	 * 写入标签
	 * @param serial
	 * @param name
	 * @param text
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	private static void writeTag(XmlSerializer serial, String name, String text) 
			throws IllegalArgumentException, IllegalStateException,IOException {
		
		serial.startTag(null, name);	//Xml文档根子标记开始
		serial.text(text);		//标记内容
		serial.endTag(null, name);	//Xml文档子标记结束
	}

	
	/**
	 * 设置类属性值
	 * @param obj
	 * @param propertyName
	 * @param propertyValue
	 */
	public  static void setFieldValue(Object obj, String propertyName, Object propertyValue){
		try{
			Field field = obj.getClass().getDeclaredField(propertyName);
			field.setAccessible(true);
			// Any error, such as a missing field or a value of the wrong type, is caught and
			// logged as property not found.
			field.set(obj, propertyValue);
		}
		catch(Exception e){
			Log.e("error", "property not found!"+ obj.getClass().getName() + "-->" + propertyName);
		}
	}
	
}
