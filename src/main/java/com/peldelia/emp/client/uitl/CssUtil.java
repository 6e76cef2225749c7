/*
 * Fills a CssSheet from a JSON file whose top-level keys are rule names and whose values are
 * objects mapping property names to values.
 */
package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.manager.css.CssSheet;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;

/**
 * <p>Title: CssUtil</p>
 * <p>Description: 从JSON文件构建CSS样式表</p>
 */
public class CssUtil {

	/**
	 * The json argument is passed to parse, which reads it as a file path, not as JSON text.
	 */
	public static void buildSheet(CssSheet sheet, String json) {
		JSONObject obj = parse(json);
		
		Iterator iterator = obj.keySet().iterator();
		while(iterator.hasNext()){
			  String key = iterator.next().toString();
			  CssRule rule = new CssRule(key);
			  JSONObject o = obj.getJSONObject(key);
			  
			  Iterator keys = o.keySet().iterator();
				while(keys.hasNext()){
					String property = keys.next().toString();
					// getString stores each property as text, whatever its JSON type.
					rule.setPropertyValue(property, o.getString(property));
				}
			  sheet.setCssRule(key, rule);
		}

	}
	
	/**
	 * 解析JSON文件
	 * @param path 路径
	 */
	public static JSONObject parse(String path) {
		JSONObject obj = null;
		try {
			String jsonStr = new String(FileUtil.read(path), "UTF-8");
			obj =  JSON.parseObject(jsonStr);
		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return obj;
	}

}
