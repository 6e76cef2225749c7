/*
 * Checks that a page's setInterval ticks until the page calls clearInterval, and that no tick, or
 * handler registered for the timer's id, runs after that.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertEquals;

import com.peldelia.emp.client.start.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimerTaskJobsTest {

	/** setInterval ticks the page's function under the timer's id; clearInterval with that id stops the native timer. */
	@Test
	public void setIntervalTicksUntilClearIntervalStopsIt() throws Exception {
		Client client = Client.open("Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.render();"
				+ "var n = 0, id = setInterval(function () { n++;"
				+ " if (n == 2) { clearInterval(id); Emp.on(id, function () { n++; }); empBridge.setContextValue('ticks', String(n)); } }, 50);");
		// The callback writes "2" on its second tick, right after clearing the interval.
		assertEquals("2", client.await("ticks", 5000));
		// 400 ms would give about eight more 50 ms ticks; n staying 2 shows none ran and the
		// Emp.on handler never fired.
		client.run(400);
		client.js("empBridge.setContextValue('after', String(n));");
		assertEquals("2", Client.value("after"));
	}
}
