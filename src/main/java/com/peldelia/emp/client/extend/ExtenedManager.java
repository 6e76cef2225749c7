/*
 * Scans the app's assets under the plugins folder, one subfolder per plugin, and fills two static
 * registries. Each .widget XML file maps widgetType attributes to classes loaded by name, and the
 * text of each .js file is appended to a script list. loadExtendWidget is the entry point;
 * loadWidgetModel opens the asset and hands it to parse, which writes into extendWidgetModel. Both
 * registries are shared static state, so a second scan appends the scripts again and replaces
 * widget entries that have the same type.
 */
package com.peldelia.emp.client.extend;

import android.content.res.AssetManager;
import android.util.Xml;

import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtenedManager {
	/**
	 * Maps a widgetType attribute to the class named by widgetModel; a later entry with the same
	 * type replaces an earlier one.
	 */
	public static HashMap<String, Class> extendWidgetModel = new HashMap<String, Class>();
	/**
	 * Full text of every .js asset found, in scan order, with duplicates kept.
	 */
	public static ArrayList<String> extendWidgetJavascript = new ArrayList<String>();
	/**
	 * 
	 * 扫描获取所有拓展组件配置<BR>
	 * 如果有扫描到widget与js文件<BR>
	 * 
	 * 
	 */
	public static void loadExtendWidget(){
		AssetManager am = AppManager.getApp().getAssets();
		String[] plugin;
		try {
			plugin = am.list("plugins");
			for(int i=0;i<plugin.length;i++){
				 String[] files=am.list("plugins/"+plugin[i]);
				 for(int j=0;j<files.length;j++){
					 // Each file is tested against both suffixes independently, by name ending
					 // only, so plugins/p/a.widget goes to the XML parser and plugins/p/a.js to
					 // the script list.
					 if (files[j].endsWith(".widget")) {
						 loadWidgetModel("plugins/"+plugin[i]+"/"+files[j]);
					 }
					 if(files[j].endsWith(".js")){
						 loadWidgetJascript("plugins/"+plugin[i]+"/"+files[j]);
					 }
				 }
			}
		} catch (IOException e) {
			// An IOException while listing stops the rest of the scan; plugins already processed
			// stay registered.
			e.printStackTrace();
		}
	}
	
	private static void loadWidgetJascript(String resPath) {
		String js = FileUtil.getStringFromAssetsFile(resPath,AppManager.getApp());
		extendWidgetJavascript.add(js);
		
	}

	private static void loadWidgetModel(String modelPath) {
		AssetManager am = AppManager.getApp().getAssets();
		try {
			parse(am.open(modelPath));
		
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}

	public static Object parse(InputStream inputStream)
			throws XmlPullParserException, IOException, IllegalAccessException, InstantiationException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "UTF-8");
		int eventType = parser.getEventType();
		boolean isFirst=true;
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				// the root element is skipped
				if(isFirst){
					isFirst=false;
					break;
				}
				// Every element after the root counts as one entry, and both attributes are read
				// with an empty namespace, so they must be unprefixed.
				String widgetType=parser.getAttributeValue("","widgetType");
				String widgetModel=parser.getAttributeValue("","widgetModel");
				try {
					Class clazz=Class.forName(widgetModel);
					extendWidgetModel.put(widgetType, clazz);
				} catch (ClassNotFoundException e) {
					// A class that cannot be found is printed and skipped, and parsing goes on
					// with the next element.
					e.printStackTrace();
				}
			}
			eventType = parser.next();
		}
	return null;
	}
}
