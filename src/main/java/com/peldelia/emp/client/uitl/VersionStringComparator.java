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

		int almin = 0;

		if ((_ver1 == null && _ver2 == null)) {
			almin = 0;
		} else if (_ver1 == null) {
			almin = -1;
		} else if (_ver2 == null) {
			almin = 1;
		} else {
			if ("".equals(_ver1) && "".equals(_ver2)) {
				almin = 0;
			} else {
				if ("".equals(_ver1)) {
					almin = -1;
				} else if ("".equals(_ver2)) {
					almin = 1;
				} else {
					float v1 = Float.parseFloat(_ver1);
					float v2 = Float.parseFloat(_ver2);
					if (v1 > v2) {
						almin = 1;
					} else if (v1 < v2) {
						almin = -1;
					} else {
						almin = 0;
					}
				}
			}
		}

		return almin;
	}
};
