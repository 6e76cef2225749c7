package com.peldelia.emp.client.core.datepicker;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.start.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateViewJobsTest {

	/** A tap on a day cell of the month set by setDate sends onDayClick with that day (weeks start on Sunday). */
	@Test
	public void tapOnADaySendsItsDate() throws Exception {
		Client client = Client.open("var cal = new Emp.DateView({onDayClick: function (d) { empBridge.setContextValue('day', d); }});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(cal); Emp.page.render(); cal.setDate('2015-03');"
				+ "empBridge.setContextValue('cal', cal.modelId);");
		View month = client.view(Client.value("cal"));
		// The width holds 7 day columns starting with Sunday, and 3.5 is the middle of the fourth.
		float x = month.getWidth() * 3.5f / 7; // Wednesday
		// The height is taken as 8 equal rows, and 2 + 1.5 is the middle of the fourth row.
		float y = month.getHeight() * (2 + 1.5f) / 8; // second week: 1 March 2015 is a Sunday
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Wednesday of the week starting Sunday 8 March is the 11th. The wait is at most 2 s.
		assertEquals("2015-03-11", client.await("day", 2000));
	}
}
