package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JsonUtilTest {

	/** The argument array of Emp.callback('1onLoad'/'1onBack', ...): params as one object, or as one string. */
	@Test
	public void callBackDataIsOneArgument() {
		assertEquals("[{\"user\":\"li\"}]", JsonUtil.dealCallBackData("{\"user\":\"li\"}", true).toJSONString());
		// With false, the object text stays one string, escaped; null gives a one-element array
		// holding null, not an empty array.
		assertEquals("[\"{\\\"user\\\":\\\"li\\\"}\"]", JsonUtil.dealCallBackData("{\"user\":\"li\"}", false).toJSONString());
		assertEquals("[null]", JsonUtil.dealCallBackData(null, false).toJSONString());
	}
}
