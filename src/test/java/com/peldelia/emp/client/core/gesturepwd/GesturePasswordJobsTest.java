/*
 * Opens a page holding one gesture password pad through Client, finds its view by the model id the
 * script stores, and draws patterns on it with synthetic touch events. The first pattern passes
 * dot 4 twice, and the expected 14789 shows the repeat is dropped. The second pattern's 32 must
 * replace the stored value rather than add to it.
 */
package com.peldelia.emp.client.core.gesturepwd;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.start.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GesturePasswordJobsTest {

	/** onComplete gets the dots in the order drawn, each once; a new pattern starts afresh. */
	@Test
	public void completedPatternSendsItsDotsInOrder() throws Exception {
		Client client = Client.open("var pwd = new Emp.GesturePassword({onComplete: function (p) {"
				+ " empBridge.setContextValue('pwd', p); }});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(pwd); Emp.page.render();"
				+ "empBridge.setContextValue('id', pwd.modelId);");
		View pad = client.view(Client.value("id"));
		draw(pad, 1, 4, 7, 4, 8, 9);
		assertEquals("14789", client.await("pwd", 2000));
		draw(pad, 3, 2);
		assertEquals("32", Client.value("pwd"));
	}

	/** Touches the dots (numbered 1 to 9 row by row) in turn and lifts the finger. */
	private static void draw(View pad, int... dots) {
		// The grid is square, sized by the shorter side and centred, so one cell is a third of
		// that side.
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < dots.length; i++) {
			// Dot n is at column (n-1)%3 and row (n-1)/3, so dot 8 is column 1, row 2; the touch
			// goes to the centre of its cell.
			float x = (pad.getWidth() - 3 * cell) / 2 + cell * ((dots[i] - 1) % 3) + cell / 2;
			float y = (pad.getHeight() - 3 * cell) / 2 + cell * ((dots[i] - 1) / 3) + cell / 2;
			// The first dot presses and later dots move; the last also gets an UP at the same
			// point and time to end the pattern.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
			if (i == dots.length - 1) {
				pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}
}
