/*
 * Static helpers used by the client: searching for a byte sequence, screen and font scaling from
 * GlobalManager's proportions, regex checks on user input, reversible string wrapping used by
 * Storage, whitespace cleanup, and number, colour and URL formatting. Most methods are
 * independent. encryptString and decryptString form a pair, and the two dip2px overloads and
 * px2dip share the display density.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;

import com.peldelia.emp.client.manager.GlobalManager;

import java.io.UnsupportedEncodingException;
import java.lang.Character.UnicodeBlock;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 方法工具类
 * 
 * 
 */
public class Tools {

	/**
	 * 在指定数组消息查找一个子数组
	 *
	 * @param src
	 *            被查找的数据
	 * @param head
	 *            序号
	 * @param end
	 *            长度
	 * @param dest
	 *            寻找的子字段
	 * @return
	 */
	public static int ArrayIndex(byte[] src, int head, int end, byte[] dest) {
		// Scans [head, end) for the first byte of dest and then checks the remaining bytes; a byte
		// at or past end counts as a mismatch. For src {1,2,3,2,4} and dest {2,4}, i=1 fails
		// because 3≠4, and i=3 returns 3. dest must have at least one byte, because dest[0] is
		// read.
		boolean state = false;
		for (int i = head; i < end; i++) {
			if (src[i] == dest[0]) {
				state = true;
				for (int t = 1; t < dest.length; t++) {
					if (i + t >= end || src[i + t] != dest[t]) {
						state = false;
						break;
					}
				}
				if (state) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 在指定数组消息查找一个子数组
	 *
	 * @param src
	 *            被查找的数据
	 * @param dest
	 *            寻找的子字段
	 * @return
	 */
	public static int ArrayIndex(byte[] src, byte[] dest) {
		return ArrayIndex(src, 0, src.length, dest);
	}

	/**
	 * 适配字体大小和手机分辨率比例
	 * 
	 * @return
	 */
	public static float adapterSP(int spFloat) {
		// Scales by GlobalManager.spProportion, so 14 with a proportion of 1.5 gives 21.0.
		return spFloat * GlobalManager.spProportion;
	}

	public static float calculateDpProportion(Context context,
			float stdHeight, float stdWidth) {
		// Both sizes are in dp, rounded down to a multiple of 10 by integer division: 1080 px at
		// density 3 gives 1080/30*10 = 360.
		int ori = context.getResources().getConfiguration().orientation;
		// 获取手机尺寸
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 当前设备的宽度
		float width = (dm.widthPixels / dip2px(context, 10)) * 10;
		// 当前设备的高度
		float height = (dm.heightPixels / dip2px(context, 10)) * 10;

		float widthProportion, heightProportion;
		// The standard sizes describe a landscape screen, so in portrait they swap roles. The
		// larger ratio wins: portrait 360x640 dp against stdHeight 320 and stdWidth 480 gives
		// max(1.125, 1.333) = 1.333.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			widthProportion = width / stdWidth;
			heightProportion = height / stdHeight;
		} else {
			widthProportion = width / stdHeight;
			heightProportion = height / stdWidth;
		}
		return widthProportion > heightProportion ? widthProportion
				: heightProportion;
	}

	/**
	 * 计算字体的适配比例
	 * 
	 * @param context
	 * @param stdWidth
	 * @param sdtHeight
	 * @return
	 */
	public static float calculateSpProportion(Context context, float stdWidth,
			float sdtHeight) {
		int ori = context.getResources().getConfiguration().orientation;
		// 获取手机尺寸
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 当前设备的宽度
		float width = (dm.widthPixels / dip2px(context, 10)) * 10;
		// Divides the device width in dp by the standard side that matches the orientation:
		// portrait 360 dp with stdWidth 320 gives 1.125.
		float std = ori == Configuration.ORIENTATION_LANDSCAPE ? sdtHeight
				: stdWidth;
		return width / std;
	}

	/**
	 * 验证充值金额是否正确
	 * 
	 * @param amount
	 * @return
	 */
	public static boolean checkAmount(String amount) {
		if (amount == null) {
			return false;
		}
		// Accepts a non-negative whole number without leading zeros, optionally with one or two
		// decimals: "0", "12", "0.5" and "12.05" pass; "012", "1." and "1.234" fail.
		String regEx = "^([1-9]\\d*|[0])\\.\\d{1,2}$|^[1-9]\\d*$|^0$";
		return Pattern.matches(regEx, amount);
	}

	/**
	 * 字符串解密 异或方式
	 * 
	 * @param src 源数据
	 * @return
	 */
	public static String decryptString(String src) {
		// Removes the 4 leading and 3 trailing characters added by encryptString, then flips the
		// lowest bit again, which restores each byte because x^1^1 = x. Input shorter than 7
		// characters throws.
		src = src.substring(4, src.length() - 3);
		byte[] bdata = src.getBytes();
		for (int i = 0, len = bdata.length; i < len; i++) {
			bdata[i] ^= 1;
		}
		return new String(bdata);
	}

	/**
	 * 延时
	 * @param time 毫秒数
	 */
	public static void delay(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 
	 * <pre>
	 * 去除字符串多余的空格,只保留一个空格,用于标准输出
	 * 如: "who  are you?"==>"who are you?"
	 * 
	 * <b>Examples:</b>
	 *      1、输入：null
	 *         输出：null
	 *      2、输入："" 或者 " "
	 *         输出："" 
	 *      3、输入："what are you doing?"
	 *         输出："what are you doing?"
	 *      4、输入："who    are you?  "
	 *         输出："who are you?"
	 * </pre>
	 * 
	 * @param text 目标字符串
	 * 
	 * @return
	 */
	public static String deleteExtraSpace(String text) {
		if(text==null){
			return null;
		}
		
		if(text.length()==0 || text.equals(" ")){
			return new String();
		}
		
		char[] in,out;
		in=text.toCharArray();
		int len=text.length();	//原字符串的长度
		out=new char[len];	//转换后的字符串长度
		int m,n;
		// Only ' ' is handled; tabs are kept. A space is copied only when output is non-empty and
		// the last output character is not a space, so "  a  b " becomes "a b " before the
		// trailing trim.
		for(m=0,n=0;m<len;m++){
			char e=in[m];
			switch(e){
				case ' ':	
					if(n!=0 && out[n-1]!=' ')
						out[n++]=e;
					break;
				default:
					out[n++]=e;
			}
		}
		// The loop leaves at most one trailing space, so one decrement is enough.
		if(n>0 && out[n-1]==' ')	//去除最后一个多余的空格
			n--;
		char[] result=new char[n];
		for(m=0;m<n;m++)
			result[m]=out[m];
		return new String(result);
	} 


	/**
	 * 根据手机的分辨率从 dp 的单位 转成 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Truncates the result: 10 dp at density 2.75 gives 27.
		return (int) (dpValue * scale);
	}

	public static int dip2px(Context context, String strSize) {
		int result = strSize.length();
		// "-1" and "-2" are returned unchanged; they equal Android's MATCH_PARENT and WRAP_CONTENT
		// layout values.
		if ("-1".equals(strSize) || "-2".equals(strSize)) {
			result = Integer.parseInt(strSize);
		} else if (result > 1
				&& "px".equals(strSize.substring(strSize.length() - 2))) {
			// A "px" suffix means raw pixels with no scaling, so "12px" gives 12.
			result -= 2;
			result = Integer.parseInt(strSize.substring(0, result));
		} else {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Otherwise the value is in dp and rounded: "10" at density 2 with dpProportion 1.5
			// gives 30.5, which becomes 30. Empty or non-numeric text throws
			// NumberFormatException.
			result = (int) (Float.parseFloat(strSize) * scale * GlobalManager.dpProportion + 0.5f);
		}
		return result;
	}

	/**
	 * 字符串加密
	 *
	 * @return
	 */
	public static String encryptString(String src) {

		// The wrapper takes the first 4 and last 3 UUID characters, uppercased, so the same input
		// gives a different output on each call.
		String sid = UUID.randomUUID().toString();
		String temp = sid.substring(0, 4).toUpperCase() + src
				+ sid.substring(sid.length() - 3, sid.length()).toUpperCase();
		byte[] bdata = temp.getBytes();
		for (int i = 0, len = bdata.length; i < len; i++) {
			bdata[i] ^= 1;
		}
		return new String(bdata);
	}

	/**
	 * 返回GUID
	 * @return
	 */
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Characters accepted by isChinese count as 2, so "ab中" gives 4. isChinese also accepts
	 * general punctuation and full-width forms.
	 */
	public static int getWordLength(String src) {
		if (isStrEmpty(src)) {
			return 0;
		}
		char[] chars = src.toCharArray();
		int length = 0;
		for (int i = 0; i < chars.length; i++) {
			if (isChinese(chars[i])) {
				length += 2;
			} else {
				length++;
			}
		}
		return length;
	}

	public static boolean isChinese(char c) {
		UnicodeBlock ub = UnicodeBlock.of(c); // 官方给出CJK字符集的范围
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == UnicodeBlock.GENERAL_PUNCTUATION
				|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		}
		return false;
	}

	/**
	 * 判断验证码是否合法（当前始终返回 true）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isCode(String str) {
		return true;
	}

	/**
	 * 判断密码是否合法（当前始终返回 true）
	 * 
	 * @param sPassword
	 * @return
	 */
	public static boolean isLoginPassword(String sPassword) {
		return true;
	}

	/**
	 * 判断手机号是否合法(11位)
	 * 
	 * @param mobile
	 * @return
	 */
	public static boolean isMobile(String mobile) {
		if (isStrEmpty(mobile)) {
			return false;
		}
		// Requires a 1, then one character from the class [3|5|8], then exactly nine digits:
		// 13812345678 passes and 12812345678 fails.
		String regEx = "^(1[3|5|8])\\d{9}$";
		return Pattern.matches(regEx, mobile);
	}

	public static boolean isNumber(String number) {
		// null gives false through mathches; "12" and "12.345" pass, and "12.3456" fails.
		String regs = "^[0-9]+(.[0-9]{1,3})?$";
		return mathches(regs, number);
	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// "*" also matches an empty string, so "" returns true; null throws.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断密码是否合法（当前始终返回 true）
	 * 
	 * @param sPassword
	 * @return
	 */
	public static boolean isPassword(String sPassword) {
		return true;
	}

	public static boolean isPercent(String percent) {
		// Accepts 0 to 100 with an optional fraction of exactly two digits: "5" and "99.50" pass;
		// "100.5", "05" and "5.5" fail.
		String regs = "^((100(\\.00)?)|((\\d|[1-9]\\d)(\\.\\d{2})?))$";
		return mathches(regs, percent);
	}

	/**
	 * 判断 str 是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isStrEmpty(String str) {
		// Text made only of whitespace also counts as empty.
		return (str == null || str.trim().length() <= 0);
	}

	private static boolean mathches(String regs, String str) {
		if (str == null) {
			return false;
		}
		return Pattern.matches(regs, str);
	}

	/**
	 * 数字格式化
	 * 
	 * @param strData
	 * @param format
	 * @return
	 */
	public static String numberFomat(String strData, String format) {
		strData = ruleStr(strData);
		try {
			// On a pattern mismatch or a parse failure the input is returned unchanged, with null
			// turned into "". For example, "1234.5" with "#,##0.00" gives "1,234.50".
			if (!Pattern.matches("^[\\-\\d\\.]+$", strData)) {
				throw new NumberFormatException();
			}
			DecimalFormat df = new DecimalFormat(format);
			strData = df.format(Double.parseDouble(strData));
		} catch (Exception e) {
		}
		return strData;
	}
	
	/**
	 * 检查字符串是否是正确的字体颜色值 <br>
	 * format:ARGB或RGB
	 * 
	 * @param color 为Html颜色,如 #ff0000
	 * @return
	 */
	public static int parseColor(String color) {
		// Invalid input returns 0, which as a colour is fully transparent black.
		int colorInt = 0;
		try {
			// 可能报IllegalArgumentException
			colorInt = Color.parseColor(color);
		} catch (Exception e) {
			Log.e("color", "Color 值输入不正确,请查证");
		}
		return colorInt;
	}

	/**
	 * 将百分比字符串转换为浮点型值
	 * @param strPer
	 * @return 
	 */
	public static float percentToFloat(String strPer) {
		// "45%" gives 0.45; text without "%" is parsed as it is, so "45" also gives 0.45.
		return Float.parseFloat(strPer.split("%")[0]) / 100;
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Reverses the string dip2px scaling, with rounding: 30 px at density 2 with dpProportion
		// 1.5 gives 10.
		return (int) ((pxValue / scale / GlobalManager.dpProportion) + 0.5);
	}

	/**
	 * 替换空格、回车键、制表符等空白字符
	 * @param src
	 * @return
	 */
	public static String replaceBlank(String src) {
		String dest = "";
		if (src != null) {
			// Removes every whitespace character; null gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(src);
			dest = m.replaceAll("");
		}
		return dest;
	}

	public static String ruleStr(String strData) {
		if (strData != null) {
			return strData;
		} else {
			return "";
		}
	}

	public static String toUpperCaseFirstOne(String s) {
		// An empty string throws, and a string that already starts with an uppercase letter is
		// returned as it is.
		if (Character.isUpperCase(s.charAt(0)))
			return s;
		else
			return (new StringBuilder()).append(Character.toUpperCase(s.charAt(0)))
					.append(s.substring(1)).toString();
	}
	
	/**
	 * 网络请求 URL编码
	 * @param src 编码前的字符串
	 * @param isReplace 是否替换空白字符 
	 * @return 编码结果
	 */
	public static String urlEncoder(String src, boolean isReplace) {
		String result = null;
		// With isReplace set, null becomes "" before encoding.
		if (isReplace) {
			result = replaceBlank(src);
		} else {
			result = src;
		}
		try {
			result = URLEncoder.encode(result, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

}
