/*
 * Static factories build Result replies in one call: a failure reply carries status "false" and
 * the given message. A success reply carries status "true" and, in the overloads that take one, a
 * payload under "data". Each call returns a new Result, so replies never share state.
 */
package com.peldelia.emp.client.core.result;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ResultUtil {
	public static Result getFailureResult(String errorMsg) {
		Result result = new Result();
		result.setStatus(false);
		result.setErrorMsg(errorMsg);
		return result;
	}

	public static Result getSuccessResult() {
		Result result = new Result();
		result.setStatus(true);
		return result;
	}

	public static Result getSuccessResult(JSONArray data) {
		Result result = new Result();
		result.setStatus(true);
		result.setData(data);
		return result;
	}

	public static Result getSuccessResult(JSONObject data) {
		Result result = new Result();
		result.setStatus(true);
		result.setData(data);
		return result;
	}

	public static Result getSuccessResult(String data) {
		Result result = new Result();
		result.setStatus(true);
		result.setData(data);
		return result;
	}
}
