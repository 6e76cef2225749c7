/*
 * Named SimpleDateFormat patterns; getValue returns the pattern string.
 */
package com.peldelia.emp.client.uitl;

/**
 * 日期格式
 */
public enum DateStyle {

	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss");

	private String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
