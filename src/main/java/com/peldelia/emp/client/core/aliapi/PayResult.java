package com.peldelia.emp.client.core.aliapi;

import android.text.TextUtils;

/**
 * The Alipay SDK's answer, a string of the form
 * "resultStatus={9000};memo={...};result={...}"; "9000" in resultStatus means paid.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// For null or empty input, both fields stay null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		int pos = 0;
		int length = rawResult.length();
		while (pos < length) {
			// Parsing stops once no further "={" remains. Text without that marker yields nothing.
			int open = rawResult.indexOf("={", pos);
			if (open < 0) {
				break;
			}
			String key = rawResult.substring(pos, open).trim();
			int start = open + 2;
			// a value runs up to the "};" that starts the next pair, or to the last "}"
			int end = rawResult.indexOf("};", start);
			int next;
			if (end < 0) {
				end = rawResult.lastIndexOf('}');
				// With no "}" after the value's start, the value runs to the end. For example,
				// "resultStatus={9000" gives "9000".
				if (end < start) {
					end = length;
				}
				next = length;
			} else {
				next = end + 2;
			}
			String value = rawResult.substring(start, end);
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("result".equals(key)) {
				result = value;
			}
			pos = next;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

}
