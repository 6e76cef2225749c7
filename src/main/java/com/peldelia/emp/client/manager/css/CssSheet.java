/*
 * Keeps named style rules and builds a control's effective rule. It layers the global "*" rule,
 * then an optional parent rule, then the control's own rule into a fresh CssRule, and each later
 * layer overwrites values from earlier ones. Stored rules are only read during this merge.
 */
package com.peldelia.emp.client.manager.css;

import java.util.HashMap;

/**
 * Css 样式表
 *   
 */
public class CssSheet {
	
	final static String GOLBOL = "*";
	
	private HashMap<String, CssRule> rules = new HashMap<String, CssRule>();
	
	private void mergeCssRule(CssRule target,CssRule source){
		if (source != null) {
			boolean bgColor = source.hasProperty("background-color");
			boolean bgImg = source.hasProperty("background-image");
			// A background in a more specific layer first clears all inherited background keys, so
			// a child's background-color is never mixed with a global background-image.
			if(bgColor || bgImg){
				 resetBackground(target);
			}
			
			String[] names = source.getPropertyNames();
			for(String name:names){
				target.setPropertyValue(name, source.getPropertyValue(name));
			}
		}
	}
	
	private void resetBackground(CssRule rule){
		rule.reomvePropertyValue("background-color");
		rule.reomvePropertyValue("background-image-press");
		rule.reomvePropertyValue("background-image");
	}
	
	/**
	 * 依次合并全局、父类和子类样式
	 * 
	 * @param parentCSSName 父类CSS
	 * @param cssName 子类CSS
	 * @return 合并后的样式规则
	 */
	public CssRule getCssRule(String parentCSSName, String cssName) {
		
	    CssRule rule = new CssRule(cssName);
		
		// A missing rule comes back null, and mergeCssRule skips it.
		mergeCssRule(rule, rules.get(GOLBOL));
		
		if (parentCSSName != null) {
			mergeCssRule(rule, rules.get(parentCSSName));
		}
		
		mergeCssRule(rule, rules.get(cssName));

		return rule;
	}
	
	public void setCssRule(String cssName,CssRule rule){
		rules.put(cssName, rule);
	}
}
