/*
 * Result holder passed to the native calls: a length and a string, starting at zero and null.
 */
package com.prisalin.crypt;

public class EDOutputData {
	private int nLen = 0;
	private String strData = null;

	public int getLength() {
		return nLen;
	}

	public String GetData() {
		return strData;
	}
}
