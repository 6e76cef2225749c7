package com.peldelia.emp.client.uitl;

/**
 * 中文转码
 * 
 * 
 */
public class Transcode {
	/**
	 * GBK 数据转成Unicode数据
	 * @param gbkData GBK字符串
	 * @return
	 */
	public static String GBK2Unicode(String gbkData) {
		// Takes each character as one ISO-8859-1 byte and reads those bytes as GBK. Characters
		// above U+00FF become '?' first.
		return TransCharSet(gbkData, "GBK", "ISO-8859-1");
	}
	
	/**
	 * 字符格式转换
	 * @param srcData 带改数据
	 * @param srcCharset 原类型
	 * @param destCharset 转换后的类型
	 * @return
	 */
	public static String TransCharSet(String srcData, String destCharset, String srcCharset) {
		// The target charset comes before the source charset, the reverse of the parameter names'
		// usual order. On any failure the input is returned unchanged.
		String result = srcData;
		try {
			result = new String(srcData.getBytes(srcCharset), destCharset);
			
		} catch (Exception e) {
			Log4j.debug(e);
		}
		return result;
	}
	
	/**
	 * Unicode 数据转成GBK数据
	 * @param unicodeData Unicode字符串
	 * @return
	 */
	public static String Unicode2GBK(String unicodeData) {
		// The reverse of GBK2Unicode. It encodes as GBK and spreads the bytes out as one character
		// per byte.
		return TransCharSet(unicodeData, "ISO-8859-1", "GBK");
	}
	
	/**
	 * Unicode 数据转成UTF-8数据
	 * @param unicodeData Unicode字符串
	 * @return
	 */
	public static String UnicodeToUtf8(String unicodeData) {
		return TransCharSet(unicodeData, "ISO-8859-1", "UTF-8");
	}
	
	
	/**
	 * UTF-8 数据转成Unicode数据
	 * @param Utf8Data UTF-8字符串
	 * @return
	 */
	public static String Utf8ToUnicode(String Utf8Data) {
		return TransCharSet(Utf8Data, "UTF-8", "ISO-8859-1");
	}
}
