package com.peldelia.emp.client.manager.css;

import java.util.HashMap;
import java.util.Map;

/**
 * 控件样式规则
 *   
 */
public class CssRule {
	
	/**
	 * 控件样式名
	 */
	String cssName = null;
	
	/**
	 * 控件样式属性
	 */
	Map<String,String> properies;
	
	
	public CssRule(String cssName){
		properies = new HashMap<String,String>();
		this.cssName = cssName;
	}

	/**
	 * 取得控件样式
	 * @return Map<String,String> 
	 */
	public Map<String, String> getProperies() {
		return properies;
	}
	
	/**
	 * Names come out in HashMap iteration order, which is not defined. Every call returns a new
	 * array.
	 */
	public String[] getPropertyNames(){
		String[] nameArray = new String[properies.keySet().size()];
		return properies.keySet().toArray(nameArray);
	}
	
	/**
	 * 取得指定名称控件样式值
	 * @return String 
	 * @param name 属性名
	 */
	public String getPropertyValue(String name){		
		return properies.get(name);
	}
	
	/**
	 * @param name 属性名
	 * @return 是否包含指定名称的样式
	 */
	public boolean hasProperty(String name){
		return properies.containsKey(name);
	}
	
	/**
	 * 移除指定名称控件样式值
	 * @param name 属性名
	 */
	public void reomvePropertyValue(String name){		
		 properies.remove(name);
	}
	

	/**
	 * 设置控件样式
	 * @return void 
	 * @param properies
	 */
	public void setProperies(Map<String, String> properies) {
		// The map is stored without copying. Later changes made by the caller show up in this
		// rule, and setPropertyValue writes into the caller's map.
		this.properies = properies;
	}
	
	/**
	 * 设置指定名称控件样式值
	 * @param properyName 属性名
	 * @param properyValue 指定属性名称控件样式值
	 */
	public void setPropertyValue(String properyName,String properyValue) {
		this.properies.put(properyName, properyValue);
	}
	
}
