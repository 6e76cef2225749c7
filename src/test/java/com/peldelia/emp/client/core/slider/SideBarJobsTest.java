package com.peldelia.emp.client.core.slider;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.peldelia.emp.client.core.nativemodel.mydefined.listview.ListViewContainer;
import com.peldelia.emp.client.start.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideBarJobsTest {

	/**
	 * A list with the side bar on sorts its rows by CharacterParser's first letter, rows of one letter in their given
	 * order; touching a letter selects its first row. Mended: two "#" rows kept their order (the comparator put each
	 * before the other).
	 */
	@Test
	public void sideBarLetterSelectsTheFirstRowSpelledWithIt() throws Exception {
		Client client = Client.open("var list = new Emp.ListView({enableSideBar: 'true', height: '60',"
				+ " items: [{name: '张三'}, {name: '李四'}, {name: '7号'}, {name: '王五'}, {name: '安娜'}, {name: 'Lucy'}, {name: '9号'}],"
				+ " template: {row: new Emp.Label({tag: 'name', height: '20'})}});"
				+ "var bar = new Emp.SideBar({onTouchingLetterChanged: function (l) {"
				+ " list.setSelection(l); empBridge.setContextValue('letter', l); }});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(list); Emp.page.add(bar); Emp.page.render();"
				+ "empBridge.setContextValue('ids', list.modelId + ',' + bar.modelId);");
		String[] ids = Client.value("ids").split(",");
		client.js("empBridge.setContextValue('order', JSON.parse(list.getItems()).map(function (r) { return r._sortLetter + r.name; }).join());");
		// Rows sort A to Z by first letter, and names not starting with a letter go last under
		// '#'. 7号 stays before 9号, in their given order.
		assertEquals("A安娜,L李四,LLucy,W王五,Z张三,#7号,#9号", Client.value("order"));

		View bar = client.view(ids[1]);
		long now = SystemClock.uptimeMillis();
		// The bar is split into 27 equal slots. Slot 22, counting A as 0, is W, and the + 0.5 aims
		// at the middle of the slot.
		float y = bar.getHeight() * (22 + 0.5f) / 27; // "W"
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
		assertEquals("W", client.await("letter", 2000));
		// Lets the list apply the selection before its first visible row is read.
		client.run(100);
		ListView list = ((ListViewContainer) client.view(ids[0])).listviewBody;
		// The first W row is at position 3 after A, L and L.
		assertEquals(3, list.getFirstVisiblePosition());
	}
}
