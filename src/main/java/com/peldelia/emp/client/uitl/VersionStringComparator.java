/*
 * Orders version strings: null sorts lowest, then "", then every non-empty string. Non-empty
 * strings are split on dots and their parts compared as numbers from left to right, stopping at
 * the first difference.
 */
package com.peldelia.emp.client.uitl;

import java.util.Comparator;

/**
 * 版本比较接口, 引擎更新比较
 * 
 * 
 */
public class VersionStringComparator implements Comparator<String> {
	@Override
	public int compare(String _ver1, String _ver2) {

		int result = 0;

		if ((_ver1 == null && _ver2 == null)) {
			result = 0;
		} else if (_ver1 == null) {
			result = -1;
		} else if (_ver2 == null) {
			result = 1;
		} else {
			if ("".equals(_ver1) && "".equals(_ver2)) {
				result = 0;
			} else {
				if ("".equals(_ver1)) {
					result = -1;
				} else if ("".equals(_ver2)) {
					result = 1;
				} else {
					// compared part by part as numbers: 1.10 is above 1.9, a missing part counts as 0
					String[] p1 = _ver1.split("\\.");
					String[] p2 = _ver2.split("\\.");
					for (int i = 0; result == 0 && i < Math.max(p1.length, p2.length); i++) {
						// A part that is not a whole number throws NumberFormatException, so "1.a"
						// cannot be compared; "1.2" and "1.2.0" compare as equal.
						long v1 = i < p1.length ? Long.parseLong(p1[i].trim()) : 0;
						long v2 = i < p2.length ? Long.parseLong(p2[i].trim()) : 0;
						if (v1 > v2) {
							result = 1;
						} else if (v1 < v2) {
							result = -1;
						}
					}
				}
			}
		}

		return result;
	}
};
