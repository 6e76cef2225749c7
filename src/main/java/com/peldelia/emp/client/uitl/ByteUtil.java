/*
 * Converts byte arrays to uppercase hex strings, two characters per byte, and back again,
 * accepting either letter case when parsing.
 */
package com.peldelia.emp.client.uitl;

/**
 * <p>Title: ByteUtil</p>
 * <p>Description: ByteUtil</p>
 */
public class ByteUtil {

	private static char byte2HexChar(byte b) throws Exception {
		if (b > 0xf) {
			throw new Exception("Cannot convet byte(" + b + ") to hex char");
		}

		char ch;
		if (b < 10) {
			ch = (char) (b + 0x30);
		} else {
			ch = (char) (b + (byte)'A' - 10);
		}
		return ch;
	}

	private static byte hexChar2Byte(char chr) throws Exception {
		byte ret;
		if (chr >= 'a' && chr <= 'f') {
			ret = (byte) (chr - 'a' + 10);
		} else if (chr >= 'A' && chr <= 'F') {
			ret = (byte) (chr - 'A' + 10);
		} else if (chr >= '0' && chr <= '9') {
			ret = (byte) (chr - '0');
		} else {
			throw new Exception("Cannot convert char(" + chr + ") to digit");
		}
		return ret;
	}

	public static String one2two(byte[] one) {
		String ret = null;
		try {
			StringBuffer buf = new StringBuffer(one.length * 2);
			for (int i = 0; i < one.length; i ++) {
				byte src = one[i];
				// The shift sign-extends negative bytes, so masking with 0xf keeps only the high
				// nibble: 0xA5 (-91) >> 4 is -6, and -6 & 0xf is 10, written as 'A'.
				src = (byte) ((src >> 4) & 0xf);
				buf.append(byte2HexChar(src));
				buf.append(byte2HexChar((byte) (one[i] & 0xf)));
			}
			ret = buf.toString();
		}
		catch (Exception e) {
			Log4j.debug(e);
		}
		return ret;
	}

	/**
	 * 将双字节16进制转为原本byte数组
	 * @param hexStr
	 * @return
	 */
	public static byte[] two2one (String hexStr) {
		byte[] ret = null;
		try {
			ret = new byte[hexStr.length() / 2];
			int j = 0;
			for (int i = 0; i < hexStr.length();) {
				// The high nibble is shifted into place first and the low nibble added: for "A5",
				// 10 << 4 is 160, cast to -96, plus 5 gives -91, which is 0xA5.
				ret[j] = (byte) (hexChar2Byte(hexStr.charAt(i)) << 4);
				i++;
				ret[j] += hexChar2Byte(hexStr.charAt(i)); 
				j++;
				i++;
			}
		}
		catch (Exception e) {
			Log4j.debug(e);
		}

		return ret;
	}
}
