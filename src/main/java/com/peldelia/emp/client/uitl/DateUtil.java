package com.peldelia.emp.client.uitl;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	private static String format(Date date, String pattern) {
		// A null date gives null from every public method here.
		if (date == null) {
			return null;
		}
		// SimpleDateFormat is not thread safe, so a new one is made for each call.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 按指定格式把日期转为字符串
	 * 
	 * @param date
	 * @param dateStyle
	 * @return
	 */
	public static String DateToString(Date date, DateStyle dateStyle) {
		return format(date, dateStyle.getValue());
	}

	/**
	 * 日期部分，如2014-01-01
	 */
	public static String getDate(Date date) {
		return format(date, "yyyy-MM-dd");
	}

	/**
	 * 时间部分，如12:00:00
	 */
	public static String getTime(Date date) {
		return format(date, "HH:mm:ss");
	}

	/**
	 * 当前系统时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getSysTime() {
		// Uses the device's default time zone and locale.
		return DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
	}
}
