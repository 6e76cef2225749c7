package com.peldelia.emp.client.core.nativemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps2d.model.CameraPosition;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.mydefined.gridview.ScrollLayout;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.ListViewContainer;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.Client;
import com.peldelia.emp.client.start.LocalActivities;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Widget jobs: lists, paging and navigation, other views, and a plugin model, each run on a page. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsCompositeTest {

	/**
	 * Page helpers: set(key, value), rows of {template, name}, a one-label row template bound to a tag, and pic(tag), that
	 * row with an image bound to 'pic' (the green logo in the template) and a copy of the label (adapterTag, value 'C').
	 */
	private static final String JS = "function set(k, v) { empBridge.setContextValue(k, String(v)); }"
			+ "function row(tag) { var p = new Emp.Panel({layout: 'HBox', height: '30px'}); p.add(new Emp.Label({tag: tag}));"
			+ " return p; }"
			+ "function pic(tag) { var p = row(tag); p.add(new Emp.Image({tag: 'pic', value: '/images/logo.png', width: '8px', height: '8px'}));"
			+ " p.add(new Emp.Label({adapterTag: tag, value: 'C'})); return p; }"
			+ "function rows(n, f) { var r = []; for (var i = 0; i < n; i++) r.push(f(i)); return r; }";

	/** The page: the named widgets one under another; their modelIds go to 'ids'. */
	private static String show(String... widgets) {
		// For show("a", "b") this gives "a.modelId, b.modelId", so 'ids' holds the modelIds in the
		// order the widgets were passed.
		String ids = String.join(".modelId, ", widgets) + ".modelId";
		// The widgets are added in argument order before render(), and 'ids' is set only after
		// render().
		return "Emp.page = new Emp.Page({layout: 'VBox', overflow: 'y'}); Emp.page.add(" + String.join("); Emp.page.add(", widgets)
				+ "); Emp.page.render(); set('ids', [" + ids + "].join());";
	}

	private static View view(Client client, int index) {
		// The index is the widget's position in the show() call; 0 is the first widget named.
		return client.view(Client.value("ids").split(",")[index]);
	}

	/**
	 * A press, five moves and a release. For y0 10 and y1 150 the moves fall at 38, 66, 94, 122
	 * and 150, 10 ms apart, and the release comes at t + 60.
	 */
	private static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y0, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i, y0 + (y1 - y0) * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 15, y1, 0));
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down and up are only 10 ms apart, far below the long-press timeout, so this reads as a
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(View row) {
		// Follows the first child down to a TextView; a leaf that is not a TextView throws
		// ClassCastException.
		return row instanceof TextView ? ((TextView) row).getText().toString() : text(((ViewGroup) row).getChildAt(0));
	}

	/** A pic() row's picture (its centre colour) and its copy label's text. */
	private static String picAndCopy(View row) {
		// The picture is drawn into an 8x8 bitmap and its centre pixel is read as ARGB hex, so
		// opaque green reads "ff00ff00".
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// In a pic() row, child 0 is the bound label, child 1 the image and child 2 the copy
		// label.
		Drawable picture = ((ImageView) ((ViewGroup) row).getChildAt(1)).getDrawable();
		picture.setBounds(0, 0, 8, 8);
		picture.draw(new Canvas(bitmap));
		return Integer.toHexString(bitmap.getPixel(4, 4)) + " " + text(((ViewGroup) row).getChildAt(2));
	}

	/** Every text shown below v, each followed by ';'. */
	private static String texts(View v) {
		// isShown() checks every ancestor, so text inside a hidden subtree adds nothing even
		// though it is still walked.
		String all = v instanceof TextView && v.isShown() ? ((TextView) v).getText() + ";" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all += texts(((ViewGroup) v).getChildAt(i));
		}
		return all;
	}

	/** The image a tab item's icon shows. */
	private static Bitmap icon(GridView bar, int index) {
		// The icon is the item's background, not an image source, and it must be a BitmapDrawable
		// for the cast to work.
		return ((BitmapDrawable) bar.getChildAt(index).findViewById(R.id.icon).getBackground()).getBitmap();
	}

	/** Opens a page and lets the client lay it out. */
	private static Client open(String script) throws Exception {
		Client client = Client.open(script);
		// Lets the client run before any view is read; views read earlier may not be laid out yet.
		client.run(100);
		return client;
	}

	/**
	 * Mended: scrollBarStyle hidden hides the scroll bars (it showed them); a row without a field shows none, or its
	 * template's picture and value (its recycled row view kept the earlier row's value); a short list pulled up loads
	 * more (the release was taken as a pull-down); a row whose panel has an overflow other than x (it was taken for a
	 * horizontal scroll view).
	 */
	@Test
	public void listShowsTemplateRowsAndHandsItsEventsToThePage() throws Exception {
		// Template 't' is a plain row, 'h' puts the label inside an overflow-hidden panel, and 'p'
		// is a pic() row.
		Client client = open(JS + "var h = new Emp.Panel({overflow: 'hidden', height: '30px'}); h.add(new Emp.Label({tag: 'name'}));"
				+ "var list = new Emp.ListView({width: '-1', height: '200px', template: {t: row('name'), h: h, p: pic('name')},"
				+ " items: rows(12, function (i) { return {template: 't', name: 'n' + i}; }),"
				+ " enablePullDown: 'true', pullDownDistance: '300', pullDownEndDistance: '20', scrollBarStyle: 'hidden',"
				+ " enablePullUp: 'true', pullUpDistance: '300', pullUpEndDistance: '20',"
				+ " onItemClick: function (i, k, r) { set('wClick', i + k + r.name); },"
				+ " onItemLongClick: function (i, k, r) { set('wLong', i + r.name); },"
				+ " onLoadMore: function (d) { set('wMore', d); }});" + show("list"));
		// Clicks, long clicks and drags go to the inner ListView, not to the container.
		ListView body = ((ListViewContainer) view(client, 0)).listviewBody;
		assertFalse(body.isVerticalScrollBarEnabled());
		assertEquals("n1", text(body.getChildAt(1)));
		body.performItemClick(body.getChildAt(1), 1, 1);
		// The result is row index, event key and row name: 1 + "LISTVIEWROW" + "n1".
		assertEquals("1LISTVIEWROWn1", client.await("wClick", 2000));
		body.getOnItemLongClickListener().onItemLongClick(body, body.getChildAt(2), 2, 2);
		assertEquals("2n2", client.await("wLong", 2000));
		// Dragging down from the top releases as a pull-down.
		drag(body, 10, 150);
		assertEquals("pullDown", client.await("wMore", 2000));
		client.js("list.appendItems({position: 'bottom', items: [{template: 't', name: 'added'}]});"
				+ " list.updateItem({row: 0, item: {template: 't', name: 'first'}});"
				+ " list.updateItem({row: 1, item: {template: 'h', name: 'second'}}); list.reLoad();");
		client.run(100);
		// 12 rows plus the one appended gives 13.
		assertEquals(13, body.getCount());
		// Row 1 now uses template 'h', and text() reaches its label through the hidden-overflow
		// panel.
		assertEquals("first second", text(body.getChildAt(0)) + " " + text(body.getChildAt(1)));
		// rows without the name field show none (not the name their recycled row view showed)
		client.js("list.updateItem({row: 1, item: {template: 't'}}); list.updateItem({row: 2, item: {template: 't', id: '7'}});"
				+ " list.reLoad();");
		client.run(100);
		// Both rows must be empty, so the two texts joined give "".
		assertEquals("", text(body.getChildAt(1)) + text(body.getChildAt(2)));
		// This first gives row 1 its own picture and name, so the next update shows whether the
		// template's own values come back.
		client.js("list.updateItem({row: 1, item: {template: 'p', name: 'x', pic: '/images/none.png'}}); list.reLoad();");
		client.run(100);
		client.js("list.updateItem({row: 1, item: {template: 'p'}}); list.reLoad();");
		client.run(100);
		// A 'p' row with no fields shows the template's green logo and its copy label 'C'.
		assertEquals("ff00ff00 C", picAndCopy(body.getChildAt(1)));
		// a list shorter than its view, pulled up, loads more from the bottom
		client.js("list.setItems(rows(3, function (i) { return {template: 't', name: 'n' + i}; })); list.reLoad(); set('wMore', '');");
		client.run(100);
		// Dragging from 150 up to 10 releases as a pull-up.
		drag(body, 150, 10);
		assertEquals("pullUp", client.await("wMore", 2000));
	}

	/**
	 * Mended: a tagged widget in a child row sends that child (it sent the group); pullUpEndDistance is the threshold; a
	 * child or group without a field shows none, or its template's picture and value (its recycled row view kept the
	 * earlier row's value); a short list pulled
	 * up loads more (the release was taken as a pull-down).
	 */
	@Test
	public void expandListShowsGroupsAndChildrenAndSendsTheChildRow() throws Exception {
		// Group 0 gets g0 as its name, so groups() with no argument leaves group 0 without a
		// gname.
		Client client = open(JS + "function groups(g0) { return rows(6, function (g) { return {template: 'g', gname: g ? 'G' + g : g0,"
				+ " subList: rows(4, function (c) { return {template: 'c', title: 'g' + g + 'c' + c, pic: '/images/none.png'}; })}; }); }"
				+ "var list = new Emp.ExpandListView({width: '-1', height: '200px',"
				+ " template: {g: row('gname'), c: pic('title')}, onClickTags: ['title'], items: groups('G0'),"
				+ " enablePullUp: 'true', pullUpDistance: '300', pullUpEndDistance: '20',"
				+ " onGroupItemClick: function (g, k, r) { set('wGroup', g + k + r.gname); },"
				+ " onChildItemClick: function (g, c, k, r) { set('wChild', [g, c, k, r.title || r.gname]); },"
				+ " onLoadMore: function (d) { set('wUp', d); }});" + show("list"));
		ExpandableListView list = (ExpandableListView) view(client, 0);
		// Clicking group 1 opens it, so its children take positions 2 to 5 and child 1 sits at
		// position 3.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("1groupListViewG1", client.await("wGroup", 2000));
		client.run(100);
		assertEquals("g1c1", text(list.getChildAt(3)));
		list.performItemClick(list.getChildAt(3), 3, 3);
		// The values are group, child, event key and the row's title.
		assertEquals("1,1,childListView,g1c1", client.await("wChild", 2000));
		client.js("list.updateItem({group: 1, row: 1, item: {template: 'c', title: 'new'}}); set('wChild', '');");
		client.run(100);
		((ViewGroup) list.getChildAt(3)).getChildAt(0).performClick();
		assertEquals("1,1,title,new", client.await("wChild", 2000));
		// a child and a group without their field show none (not what their recycled row view showed)
		client.js("list.updateItem({group: 1, row: 2, item: {template: 'c'}});");
		client.run(100);
		// Position 4 is group 1's child 2, which was updated to have no title.
		assertEquals("", text(list.getChildAt(4)));
		assertEquals("ff00ff00 C", picAndCopy(list.getChildAt(4)));
		client.js("list.setItems(groups()); list.reLoad();");
		client.run(100);
		// Group 0 from groups() has no gname.
		assertEquals("", text(list.getChildAt(0)));
		// With group 1 open there are 10 rows, and 9 is the last.
		list.setSelection(9);
		client.run(100);
		drag(list, 150, 10);
		assertEquals("pullUp", client.await("wUp", 2000));
		// a list shorter than its view, pulled up, loads more from the bottom
		list.collapseGroup(1);
		client.js("set('wUp', '');");
		client.run(100);
		drag(list, 150, 10);
		assertEquals("pullUp", client.await("wUp", 2000));
	}

	/**
	 * Mended: a slide page's Emp.Form is a panel (it named the unknown model NativeForm and had no add); a looping
	 * pager loads a url page first reached past the end of its list (it never loaded it).
	 */
	@Test
	public void viewPagerShowsInlineAndUrlPagesAndReportsTheChange() throws Exception {
		Client client = Client.start();
		String slide = Client.write("Emp.page = new Emp.Page({}); var f = new Emp.Form({});"
				+ " f.add(new Emp.Label({value: 'in form'})); Emp.page.add(f); Emp.page.render();");
		client.goTo(Client.write(JS + "var p1 = new Emp.Panel({}); p1.add(new Emp.Label({value: 'page one'}));"
				+ "var vp = new Emp.ViewPager({width: '-1', height: '150px', pages: [p1, {slidePageUrl: '" + slide + "'}],"
				+ " onChange: function (o, n) { set('wChange', o + '>' + n); },"
				+ " onLoadPage: function (i, url) { set('wLoad', i + url); }});"
				+ "var loads = [], loop = new Emp.ViewPager({width: '-1', height: '150px', enableLoop: 'true', selectedIndex: '1',"
				+ " pages: ['a', 'b', 'c'].map(function (n) { return {slidePageUrl: '/' + n + '.html'}; }),"
				+ " onLoadPage: function (i, url) { loads.push(url); set('wLoops', loads.join()); }});" + show("vp", "loop")), null);
		client.run(100);
		ViewGroup pager = (ViewGroup) view(client, 0).findViewById(R.id.viewPager);
		client.js("vp.setSelectedIndex('1');");
		// Selecting the url page loads it and reports index 0 with the slide's url.
		assertEquals("0" + slide, client.await("wLoad", 2000));
		assertEquals("0>1", Client.value("wChange"));
		client.js("set('wIndex', vp.getSelectedIndex());");
		assertEquals("1", Client.value("wIndex"));
		client.run(100);
		String shown = texts(pager);
		// Both pages must be in the pager's shown text.
		assertTrue(shown, shown.contains("in form;") && shown.contains("page one;"));
		android.support.v4.view.ViewPager loop = (android.support.v4.view.ViewPager) view(client, 1).findViewById(R.id.viewPager);
		// The loop pager started at index 1 and so loaded /b.html first; item 2 loads /c.html.
		loop.setCurrentItem(2, false);
		loop.setCurrentItem(3, false); // the first page again, as the swipe on from the last shows it
		// Each url page is loaded once, at the time it is first reached.
		assertEquals("/b.html,/c.html,/a.html", Client.value("wLoops"));
	}

	/**
	 * Mended: a tab's tip text is shown (the item layout hid it); a tab switch fires one onChange from the tab left (it
	 * fired twice, the first from tab 0), and the tab left shows its icon again (it kept the selected one); the tab's
	 * indicator strip is shown and slides on a switch (it was never built).
	 */
	@Test
	public void gridTabAndSideMenuShowTheirPartsAndReportToThePage() throws Exception {
		Client client = Client.start();
		// The selected icon is written as a solid blue PNG so that it differs from the logo.
		FileUtils.writeByteArrayToFile(new File(ResourceManager.getInstAppDir() + Client.APP + "/res/skins/default/images/sel.png"),
				WidgetJobsBasicTest.png(0xff0000ff));
		// Five items at four per page make two pages, and the second page holds L4 alone with
		// badge '9'.
		client.goTo(Client.write(JS + "var grid = new Emp.NineGrid({width: '-1', height: '150', column: '2', pageSize: '4',"
				+ " items: rows(5, function (i) { return {label: 'L' + i, tag: 't' + i, badgeText: i == 4 ? '9' : null}; })});"
				+ "var t1 = new Emp.Panel({}); t1.add(new Emp.Label({value: 'tab one'}));"
				+ "var t2 = new Emp.Panel({}); t2.add(new Emp.Label({value: 'tab two'}));"
				+ "var t3 = new Emp.Panel({}), tabs = [];"
				+ "var tab = new Emp.Tab({width: '-1', height: '150px', tabItems: ['One', 'Two', 'Three'].map(function (t) {"
				+ " return {text: t, icon: '/images/logo.png', selectIcon: '/images/sel.png'}; }), tabPage: new Emp.ViewPager({pages: [t1, t2, t3]}),"
				+ " onChange: function (o, n) { tabs.push(o + '>' + n); set('wTab', tabs.join()); }});"
				+ "var left = new Emp.Panel({}); left.add(new Emp.Label({value: 'menu'}));"
				+ "var menu = new Emp.SideMenu({width: '-1', height: '150px', pages: [new Emp.Panel({})], leftArr: [left],"
				+ " SideMenuDidShowLeftDiv: function () { set('wMenu', 'shown'); },"
				+ " SideMenuDidHideLeftDiv: function () { set('wMenu', 'hidden'); }});" + show("grid", "tab", "menu")), null);
		client.run(100);
		ScrollLayout pages = (ScrollLayout) view(client, 0).findViewById(R.id.ScrollLayoutTest);
		assertEquals(2, pages.getChildCount());
		GridView second = (GridView) pages.getChildAt(1);
		ViewGroup cell = (ViewGroup) second.getChildAt(0);
		assertEquals("L4", ((TextView) cell.findViewById(R.id.text)).getText().toString());
		// The cell's first child holds the badge text at child 1.
		assertEquals("9", text(((ViewGroup) cell.getChildAt(0)).getChildAt(1)));

		ViewGroup tab = (ViewGroup) view(client, 1);
		GridView bar = (GridView) tab.getChildAt(1);
		View line = ((ViewGroup) tab.getChildAt(2)).getChildAt(0); // the indicator strip under the tab items, one tab wide
		// With three tabs, the strip is a third of the screen width.
		assertEquals(tab.getResources().getDisplayMetrics().widthPixels / 3, line.getWidth());
		bar.performItemClick(bar.getChildAt(2), 2, 2);
		assertEquals(2, ((android.support.v4.view.ViewPager) tab.getChildAt(0)).getCurrentItem());
		assertTrue(line.getAnimation() instanceof TranslateAnimation);
		for (int i = 0; i < 10; i++) {
			client.frame(); // the pager scrolls to the tab's page
		}
		bar.performItemClick(bar.getChildAt(0), 0, 0);
		// one onChange a switch, from the tab it left; the tab left shows its icon again, as the one never selected
		assertEquals("0>2,2>0", Client.value("wTab"));
		// assertSame requires tab 2 to show the very bitmap of the never-selected tab 1 once it is
		// left.
		assertSame(icon(bar, 1), icon(bar, 2));
		client.js("tab.setTipText({tipText: '5', tabIndex: '1'});");
		TextView tip = (TextView) bar.getChildAt(1).findViewById(R.id.tip);
		assertEquals("5", tip.getText().toString());
		assertTrue(tip.isShown());

		client.js("menu.showLeftDiv();");
		// Idles the main looper for a second so the menu's slide can finish before the callback is
		// checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("shown", client.await("wMenu", 2000));
		client.js("menu.hideLeftDiv();");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("hidden", client.await("wMenu", 2000));
	}

	/** Mended: BaseActivity gives its pages an activity group (mactivityGroup was never assigned). */
	@Test
	@Config(shadows = {LocalActivities.class, LocalActivities.RealTabHost.class, LocalActivities.RealTabSpec.class})
	public void tabHostHostsEachTabPageInAGroupActivity() throws Exception {
		Client client = Client.start();
		String a = Client.write(JS + "Emp.page = new Emp.Page({onLoad: function (p) { set('wTabA', p); }});"
				+ " Emp.page.add(new Emp.Label({value: 'in A'})); Emp.page.render();");
		String b = Client.write(JS + "Emp.page = new Emp.Page({onLoad: function () { set('wTabB', 'loaded'); }});"
				+ " Emp.page.render();");
		client.goTo(Client.write(JS + "var th = new Emp.TabHost({width: '-1', height: '-1',"
				+ " tabItems: [{pageUrl: '" + a + "', text: 'A'}, {pageUrl: '" + b + "', text: 'B'}]});"
				+ "Emp.page = new Emp.Page({onPressBackKeySystem: function () { set('wHostBack', 'yes'); }});"
				+ " Emp.page.add(th); Emp.page.render(); set('ids', th.modelId);"), "{x: 'p'}");
		client.run(100);
		assertEquals("{\"x\":\"p\"}", client.await("wTabA", 2000));
		View host = view(client, 0);
		// "EMP;" is removed so that only page A's own text is compared.
		assertEquals("in A;", texts(host.findViewById(android.R.id.tabcontent)).replace("EMP;", ""));
		GridView bar = (GridView) host.findViewById(R.id.gridview);
		bar.performItemClick(bar.getChildAt(1), 1, 1);
		assertEquals("loaded", client.await("wTabB", 2000));
		// The host page's group runs the tab host, and that group's own group runs the current tab
		// page.
		BaseActivity group = (BaseActivity) client.page.getMactivityGroup().getCurrentActivity();
		BaseActivity tabPage = (BaseActivity) group.getMactivityGroup().getCurrentActivity();
		assertEquals(group, tabPage.getParent());
		// goBack from inside a tab page reaches the host page's onPressBackKeySystem.
		tabPage.getJavascriptEngine().evaluate("Emp.page.goBack();");
		assertEquals("yes", client.await("wHostBack", 2000));
	}

	/**
	 * Mended: the calendars keep the size the page gives them (their views replaced the sized widget after rendering);
	 * a cancelled touch on the year sends no month (it sent the month pressed).
	 */
	@Test
	public void calendarsKeepTheirSizeAndTheYearSendsTheMonthTapped() throws Exception {
		Client client = open(JS + "var year = new Emp.YearCalendar({width: '-1', height: '240px',"
				+ " onMonthClick: function (m) { set('wMonth', m); }});"
				+ "var days = new Emp.DateView({width: '-1', height: '160px'});" + show("year", "days"));
		View year = view(client, 0);
		// The page's px sizes must survive rendering, so 240px reads as height 240.
		assertEquals(240, year.getHeight());
		assertEquals(160, view(client, 1).getHeight());
		long t = SystemClock.uptimeMillis();
		year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, year.getWidth() * 0.5f, 100, 0));
		// A press followed by a cancel must send no month.
		year.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, year.getWidth() * 0.5f, 100, 0));
		assertEquals("", Client.value("wMonth"));
		tap(year, year.getWidth() * 0.5f, 100);
		assertEquals("5", client.await("wMonth", 2000));
	}

	/** Mended: the page's Emp object in a WebView is exposed (execute lacked @JavascriptInterface). */
	@Test
	public void webViewLoadsLocalAndHttpPagesAndTalksWithThePage() throws Exception {
		Client client = Client.start();
		FileUtils.writeStringToFile(new File(ResourceManager.getInstAppDir() + Client.APP + "/src/web/page.html"),
				"<html><body>local</body></html>", StandardCharsets.UTF_8);
		client.goTo(Client.write(JS + "var web = new Emp.WebView({width: '-1', height: '100px', url: 'local://web/page.html',"
				+ " onFinished: function () { set('wFinished', 'yes'); }});" + show("web")), null);
		client.run(100);
		WebView web = (WebView) view(client, 0);
		ShadowWebView engine = shadowOf(web);
		assertEquals("file:" + ResourceManager.getInstAppDir() + Client.APP + "/src/web/page.html", engine.getLastLoadedUrl());
		engine.getWebViewClient().onPageFinished(web, engine.getLastLoadedUrl());
		assertEquals("yes", client.await("wFinished", 2000));
		Object emp = engine.getJavascriptInterface("Emp");
		Method execute = emp.getClass().getMethod("execute", String.class);
		assertTrue(execute.isAnnotationPresent(JavascriptInterface.class));
		// The interface object's class may not be public, so reflection needs access before
		// invoking.
		execute.setAccessible(true);
		execute.invoke(emp, "set('wFromWeb', 'hi');");
		assertEquals("hi", Client.value("wFromWeb"));
		client.js("web.execute('show(1)');");
		// The script passed to execute is loaded as a javascript: url.
		assertEquals("javascript:show(1)", engine.getLastLoadedUrl());
		client.js("web.setUrl('http://127.0.0.1:8080/p.html');");
		assertEquals("http://127.0.0.1:8080/p.html", engine.getLastLoadedUrl());
	}

	@Test
	public void videoAndMapDoWhatThePageAsks() throws Exception {
		Client client = Client.start();
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled so that the simulated fix below reaches the map.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		client.goTo(Client.write(JS + "var video = new Emp.Video({width: '-1', height: '100px', url: 'sd://movie.mp4'});"
				+ "var map = new Emp.Map({width: '-1', height: '100px', center: '121.5,31.2', zoom: '12', showsUserLocation: 'true',"
				+ " polylineArray: [{lineArray: [{longitude: '121.5', latitude: '31.2'}, {longitude: '121.6', latitude: '31.3'}],"
				+ " lineWidth: '3', lineColor: '#FF0000'}],"
				+ " onSuccessUpdateUserLocation: function (lat, lng) { set('wLocation', lat + ',' + lng); }});"
				+ show("video", "map")), null);
		ShadowVideoView video = shadowOf((VideoView) view(client, 0));
		assertEquals(ResourceManager.getSdcarDir() + "movie.mp4", video.getVideoURIString());
		client.js("video.start();");
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		client.js("video.pause();");
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

		client.js("map.setMarker({pos: '121.7,31.4'}); map.setZoom('16');");
		// The page's models are keyed by modelId, and index 1 is the map.
		Object map = ReflectionHelpers.getField(client.page.getObjects().get(Client.value("ids").split(",")[1]), "aMap");
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(map, "markers")).size());
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(map, "polylines")).size());
		// setZoom('16') must move the camera zoom to exactly 16.
		assertEquals(16f, ((CameraPosition) ReflectionHelpers.getField(map, "cameraPosition")).zoom, 0f);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.45);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(fix);
		// The callback passes latitude first, then longitude.
		assertEquals("31.25,121.45", client.await("wLocation", 2000));
	}

	/** A plugin's model: a Java class the plugin's .widget file names, made for the model name ModelFactory lacks. */
	public static class Counter extends WidgetModel {
		/**
		 * The running total belongs to the instance and grows with every add.
		 */
		private int total;

		public String add(String n) {
			// Input that is not an integer throws NumberFormatException and leaves the total
			// unchanged.
			total += Integer.parseInt(n);
			// Every add fires the page's onChange under the key modelId + "onChange" with the new
			// total.
			EventManager.callBack(getContext(), getModelId() + "onChange", total);
			return String.valueOf(total);
		}
	}

	/** The client with plugins/counter installed before it starts (as App finds plugins at its start). */
	public static class PluginApp extends App {
		@Override
		public void onCreate() {
			try {
				// The plugin has to be registered before super.onCreate(), which is where App
				// looks for plugins.
				ExtenedManager.parse(getClass().getResourceAsStream("/plugins/counter/counter.widget"));
				ExtenedManager.extendWidgetJavascript.add(IOUtils.toString(
						getClass().getResourceAsStream("/plugins/counter/counter.js"), StandardCharsets.UTF_8));
			} catch (Exception e) {
				// Setup failures are rethrown as AssertionError so the test fails instead of
				// running without the plugin.
				throw new AssertionError(e);
			}
			super.onCreate();
		}
	}

	@Test
	@Config(application = PluginApp.class)
	public void aPluginModelIsMadeThroughTheExtensionManager() throws Exception {
		try {
			Client client = open(JS + "var c = new Emp.Counter({onChange: function (t) { set('wTotal', t); }});"
					+ " c.add('2'); set('wSum', c.add('3')); Emp.page = new Emp.Page({}); Emp.page.render();");
			// The two adds give 2 + 3 = 5; add returns the total, and onChange last sends 5.
			assertEquals("5", Client.value("wSum"));
			assertEquals("5", client.await("wTotal", 2000));
		} finally {
			// ExtenedManager's lists are static, so the plugin is removed here to keep it out of
			// other tests in the same run.
			ExtenedManager.extendWidgetModel.remove("Counter");
			ExtenedManager.extendWidgetJavascript.removeIf(js -> js.contains("Emp.Counter"));
		}
	}
}
