package com.peldelia.emp.client.core.nativemodel.mydefined.gridview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.nativemodel.mydefined.pub.BadgeView;
import com.peldelia.emp.client.start.Client;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Five items with pageSize 4 make two pages (4 + 1). The long list's 20 items give badge '9' only
 * to items 0 and 1.
 */
@RunWith(RobolectricTestRunner.class)
public class NineGridPagingJobsTest {

	/** A drag past half a screen pages the grid, the dots follow, and a click there reports the item's index in the whole list;
	 * a long press on a grid refilled by setItems reports its index and tag. Mended: a cell recycled on a scrolling page
	 * kept the badge of its earlier item and got a new one each time. */
	@Test
	public void draggingPagesTheGridAndTheDotsFollow() throws Exception {
		Client client = Client.open("var grid = new Emp.NineGrid({pageSize: '4', column: '2', height: '300',"
				+ " items: [{label: 'a', tag: 'a'}, {label: 'b', tag: 'b'}, {label: 'c', tag: 'c'}, {label: 'd', tag: 'd'}, {label: 'e', tag: 'e'}],"
				+ " onItemClick: function (i, tag) { empBridge.setContextValue('item', i + tag); },"
				+ " onItemLongClick: function (i, tag) { empBridge.setContextValue('long', i + tag); }});"
				+ "var items = []; for (var i = 0; i < 20; i++) items.push({label: 'm' + i, tag: 'm' + i, badgeText: i < 2 ? '9' : null});"
				+ "var many = new Emp.NineGrid({pageSize: '20', column: '2', height: '100', items: items});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(grid); Emp.page.add(many); Emp.page.render();"
				+ "empBridge.setContextValue('grid', grid.modelId); empBridge.setContextValue('many', many.modelId);");
		View grid = client.view(Client.value("grid"));
		ScrollLayout pages = (ScrollLayout) grid.findViewById(R.id.ScrollLayoutTest);
		PageControlView dots = (PageControlView) grid.findViewById(R.id.pageControl);
		// Two pages from five items at four per page. Dot 0 is focused before any drag.
		assertEquals(2, pages.getChildCount());
		assertDot(dots, 0);

		int w = pages.getWidth();
		long t = SystemClock.uptimeMillis();
		// The finger moves from w - 10 to 20, leftwards by w - 30, which is well past half the
		// width w / 2.
		float[] xs = {w - 10, w - 40, w / 2f, 30, 20};
		for (int i = 0; i < xs.length; i++) {
			// The first event must be DOWN and the last UP, with MOVEs between, or the layout sees
			// no complete drag.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 200, action, xs[i], 50, 0));
		}
		// Idling the main looper lets the snap animation run to its end before the scroll position
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pages.computeScroll(); // a frame after the snap
		assertEquals(1, pages.getCurScreen());
		// Screen 1 starts one page width to the right, so a finished snap leaves scrollX at
		// exactly w.
		assertEquals(w, pages.getScrollX());
		assertDot(dots, 1);

		GridView second = (GridView) pages.getChildAt(1);
		// Position 0 on the second page is item 4 of the whole list (four per page), with tag 'e',
		// so the handler stores "4e".
		second.performItemClick(second.getChildAt(0), 0, 0);
		assertEquals("4e", client.await("item", 2000));

		client.js("grid.setItems([{label: 'p', tag: 'p'}, {label: 'q', tag: 'q'}, {label: 'r', tag: 'r'}, {label: 's', tag: 's'}]);");
		GridView refilled = (GridView) pages.getChildAt(0);
		// The listener is called directly. Position 2 of the refilled first page is 'r', so "2r"
		// shows the listener was set on pages that setItems built.
		refilled.getOnItemLongClickListener().onItemLongClick(refilled, refilled.getChildAt(2), 2, 2);
		assertEquals("2r", client.await("long", 2000)); // pages built by setItems get the long press too

		// cells recycled while a page scrolls show the badge of their item only, once
		GridView cells = (GridView) ((ViewGroup) client.view(Client.value("many")).findViewById(R.id.ScrollLayoutTest)).getChildAt(0);
		// Scrolled away from the top, the visible cells hold items without badgeText. Any badge
		// seen here was carried over from a recycled cell.
		cells.scrollListBy(1000);
		assertEquals("", badges(cells));
		cells.scrollListBy(-1000);
		// Back at the top, items 0 and 1 each show exactly one '9'. A duplicated or missing badge
		// changes the string.
		assertEquals("9;9;", badges(cells.getChildAt(0)) + badges(cells.getChildAt(1)));
	}

	/** The text of each badge shown below v, each followed by ';'. */
	private static String badges(View v) {
		// Only visible BadgeViews count, so a hidden badge left in a cell adds nothing.
		String all = v instanceof BadgeView && v.getVisibility() == View.VISIBLE ? ((BadgeView) v).getText() + ";" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += badges(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	private static void assertDot(PageControlView dots, int focused) {
		assertEquals(2, dots.getChildCount());
		Drawable on = dots.getContext().getDrawable(R.drawable.page_indicator_focused);
		for (int i = 0; i < 2; i++) {
			Drawable dot = ((ImageView) dots.getChildAt(i)).getDrawable();
			// Drawables loaded from one resource share a ConstantState. Comparing it tells a
			// focused dot from an unfocused one, where the drawable instances themselves would
			// differ.
			assertEquals(i == focused, dot.getConstantState() == on.getConstantState());
		}
	}
}
