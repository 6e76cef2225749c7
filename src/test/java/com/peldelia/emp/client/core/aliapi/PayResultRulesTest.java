/*
 * Checks how PayResult splits a raw answer string into its resultStatus and result values, with
 * null input as the edge case.
 */
package com.peldelia.emp.client.core.aliapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultRulesTest {

	@Test
	public void resultStatusAndResultAreReadFromTheirBracesInAnyOrder() {
		// The result braces hold nested braces, quotes and a trailing equals sign, and all of them
		// must come back unchanged. The second string puts resultStatus last, which shows that
		// field order does not matter.
		PayResult paid = new PayResult("resultStatus={9000};memo={};result={partner=\"2088\"&subject=\"{a}\"&success=\"true\"&sign=\"ab+c=\"}");
		assertEquals("9000", paid.getResultStatus());
		assertEquals("partner=\"2088\"&subject=\"{a}\"&success=\"true\"&sign=\"ab+c=\"", paid.getResult());
		PayResult cancelled = new PayResult("memo={用户中途取消};result={};resultStatus={6001}");
		assertEquals("6001", cancelled.getResultStatus());
		assertEquals("", cancelled.getResult());
		assertNull(new PayResult(null).getResultStatus());
	}
}
