/*
 * Builds a JSON reply that can hold a status, an error message and a data payload under fixed
 * keys, and renders it as compact JSON text via toString.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class Result {
	JSONObject result = null;

	public Result() {
		result = JSONObject.parseObject("{}");
	}

	public void setData(JSONArray data) {
		result.put("data", data);
	}

	public void setData(JSONObject data) {
		result.put("data", data);
	}

	public void setData(String data) {
		result.put("data", data);
	}

	public void setErrorMsg(String errorMsg) {
		result.put("errorMsg", errorMsg);
	}

	public void setStatus(boolean status) {
		// The flag is stored as the string "true" or "false", not as a JSON boolean, so readers of
		// the output must compare text.
		result.put("status", status + "");
	}

	@Override
	public String toString() {
		return result.toJSONString();
	}
}
