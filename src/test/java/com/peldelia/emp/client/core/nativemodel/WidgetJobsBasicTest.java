/*
 * Runs widget jobs end to end. Each test opens or navigates to a page through Client with
 * JavaScript that builds Emp components, renders them and publishes their modelIds under the
 * context key "ids". The test then looks up the native views by those ids and checks layout,
 * colours, text, events and images. Page handlers write to other context keys, which are read back
 * with Client.value or awaited. Helpers draw a view or drawable into a bitmap to read one pixel as
 * hex ARGB, write PNGs and CSS or values files into the installed app before the page loads them,
 * and dispatch multi-pointer touches. A local HTTP server serves one image and counts its
 * requests.
 */
package com.peldelia.emp.client.core.nativemodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrora.xth.R;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.seekbar.SeekBarView;
import com.peldelia.emp.client.manager.CssManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.Client;
import com.peldelia.emp.client.start.Launch;
import com.prisalin.crypt.EDOutputData;
import com.prisalin.crypt.NativeEncryption;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Widget jobs: layout, text and input, choices, images, each run from a page of its own. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsBasicTest {

	/**
	 * Colours in the form Integer.toHexString gives for a pixel, so opaque colours carry the ff
	 * alpha prefix and a fully transparent pixel reads as "0".
	 */
	private static final String RED = "ffff0000", GREEN = "ff00ff00", BLUE = "ff0000ff";

	/** The ids a page handed back with empBridge.setContextValue('ids', ...). */
	private static String[] ids() {
		// The page joins its modelIds with commas, so each index here matches the position the
		// page listed that component in.
		return Client.value("ids").split(",");
	}

	/** Display frames until the image view shows a drawable (at most 5 s); returns it. */
	private static Drawable shown(Client client, String id) throws InterruptedException {
		// Frames are stepped until a drawable appears or 5 s pass; the drawable is read once more
		// afterwards, so it may still be null after the timeout.
		long end = System.currentTimeMillis() + 5000;
		while (((ImageView) client.view(id)).getDrawable() == null && System.currentTimeMillis() < end) {
			client.frame();
		}
		return ((ImageView) client.view(id)).getDrawable();
	}

	private static String pixel(View view, int x, int y) {
		// Draws the whole view, background and children, at its laid-out size, so the view must
		// already have a non-zero width and height for createBitmap.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return Integer.toHexString(bitmap.getPixel(x, y));
	}

	private static String pixel(Drawable drawable) {
		// Renders the drawable into an 8x8 square and samples its centre (4, 4), so edges or
		// padding do not decide the colour.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 8, 8);
		drawable.draw(new Canvas(bitmap));
		return Integer.toHexString(bitmap.getPixel(4, 4));
	}

	/** An 8x8 PNG of one colour. */
	static byte[] png(int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// eraseColor fills every pixel, so any point sampled after scaling is that one colour.
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A file of the installed demo app. */
	private static File appFile(String path) {
		return new File(ResourceManager.getInstAppDir() + Client.APP + "/" + path);
	}

	/** A touch event with a pointer at each x, y pair. */
	private static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, so a trailing odd value is ignored; pointer ids run 0 to n-1 in
		// order. For example ACTION_MOVE with 0, 0, 40, 40 makes two pointers at (0, 0) and (40,
		// 40).
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < props.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal, with no meta state, precision 1 and no flags; the
		// event goes straight to the view rather than through its parent.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/**
	 * Boxes, absolute position, margins, paddings, borders, visibility, scrolling, moving and animation events.
	 * Mended: a scrolling panel takes a relative child, scroll bar styles and other overflow values (they crashed the
	 * page); a touch during a timed scroll leaves its end; a scroll to the menu width from nearer opens the menu.
	 */
	@Test
	public void layoutJob() throws Exception {
		// One component per layout feature sits under h or in a horizontal row. Seven modelIds are
		// published; the label an is left out and is checked only through its animation events.
		Client client = Client.open("function L(p) { return new Emp.Label(p); }"
				+ "var h = new Emp.Panel({layout: 'HBox', width: '120px', height: '30px', backgroundColor: '#ff0000', paddingLeft: '5px', marginTop: '7px'});"
				+ "h.add(L({value: 'a', width: '50px', height: '20px'})); h.add(L({value: 'b', width: '20px', height: '20px', marginLeft: '10px'}));"
				+ "var v = new Emp.Panel({layout: 'VBox', width: '60px', height: '60px', borderWidth: '2px', borderColor: '#00ff00', cornerRadius: '10px', backgroundColor: '#0000ff'});"
				+ "v.add(L({width: '20px', height: '10px'})); v.add(L({width: '20px', height: '10px', visibility: 'hidden'}));"
				+ "v.add(L({width: '20px', height: '10px', opacity: '0.5'})); v.add(L({width: '20px', height: '10px', display: 'none'}));"
				+ "var a = new Emp.Panel({width: '60px', height: '60px'}); a.add(L({position: 'relative', left: '30px', top: '40px', width: '9px', height: '9px'}));"
				+ "var sy = new Emp.Panel({overflow: 'y', width: '30px', height: '30px'}); sy.add(L({width: '30px', height: '300px'}));"
				+ "sy.add(L({position: 'relative', left: '5px', top: '6px', width: '9px', height: '9px'})); var menu = [];"
				+ "var sx = new Emp.Panel({overflow: 'x', offSetX: '50px', width: '30px', height: '30px', onOpenRightDiv: function () {"
				+ " menu.push('open'); }, onCloseRightDiv: function () { menu.push('close'); }}); sx.add(L({width: '300px', height: '30px'}));"
				+ "var sxy = new Emp.Panel({overflow: 'xy', scrollBarStyle: 'hidden', width: '30px', height: '30px'});"
				+ " sxy.add(L({width: '300px', height: '300px'}));"
				+ "var m = new Emp.Panel({width: '20px', height: '20px', overflow: 'hidden',"
				+ " onClick: function () { empBridge.setContextValue('w1click', 'y'); }});"
				+ "var an = L({value: 'an', onAnimationStart: function () { empBridge.setContextValue('w1start', 'y'); },"
				+ " onAnimationEnd: function () { empBridge.setContextValue('w1end', 'y'); }});"
				+ "var row = new Emp.Panel({layout: 'HBox'}); [v, a, sy, sx, sxy, m, an].forEach(function (c) { row.add(c); });"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(h); Emp.page.add(row); Emp.page.render();"
				+ "empBridge.setContextValue('ids', [h.modelId, v.modelId, a.modelId, sy.modelId, sx.modelId, sxy.modelId, m.modelId].join());");
		String[] ids = ids();
		// Every move and scroll uses a duration of 0 so it applies at once; the 100 ms alpha
		// animation has to start and end within the five frames that follow.
		client.js("sy.scrollToY({y: 100, during: 0}); sx.scrollToX({x: 100, during: 0}); sxy.scrollTo({x: 50, y: 60, during: 0});"
				+ "m.moveTo({x: '3px', y: '4px', during: 0});"
				+ "an.setAnimal([{content: {animalType: 'alpha', duration: 100, fromAlpha: 0, toAlpha: 1}}]);");
		for (int i = 0; i < 5; i++) {
			client.frame();
		}
		ViewGroup h = (ViewGroup) client.view(ids[0]);
		// The top of h is its 7px marginTop inside the page's vertical box.
		assertEquals(7, h.getTop());
		// In the HBox the first child starts at paddingLeft 5, and the second at 5 + 50 width + 10
		// marginLeft = 65.
		assertEquals("120x30 5 65", h.getWidth() + "x" + h.getHeight() + " " + h.getChildAt(0).getLeft() + " " + h.getChildAt(1).getLeft());
		assertEquals(0xffff0000, ((ColorDrawable) h.getBackground()).getColor());
		ViewGroup v = (ViewGroup) client.view(ids[1]);
		// Tops 0, 10, 20 show that the hidden label still takes its 10px, while the display none
		// label is GONE; opacity 0.5 becomes the view's alpha.
		assertEquals("0 10 20 " + View.INVISIBLE + " " + View.GONE + " 0.5", v.getChildAt(0).getTop() + " " + v.getChildAt(1).getTop() + " "
				+ v.getChildAt(2).getTop() + " " + v.getChildAt(1).getVisibility() + " " + v.getChildAt(3).getVisibility() + " " + v.getChildAt(2).getAlpha());
		// At (0, 0) the 10px corner radius leaves the pixel transparent, at (1, 30) the 2px border
		// shows green, and at (30, 30) the blue background.
		assertEquals("0 " + GREEN + " " + BLUE, pixel(v, 0, 0) + " " + pixel(v, 1, 30) + " " + pixel(v, 30, 30));
		View relative = ((ViewGroup) client.view(ids[2])).getChildAt(1);
		// A relative child is placed at its left and top inside the panel's absolute layout.
		assertEquals("30,40", relative.getLeft() + "," + relative.getTop());
		assertEquals(100, client.view(ids[3]).getScrollY());
		// In the vertical scroller the children sit in an inner container, its first child, where
		// the relative label lies at 5,6; scrolling does not change layout positions.
		View placed = ((ViewGroup) ((ViewGroup) client.view(ids[3])).getChildAt(0)).getChildAt(1);
		assertEquals("5,6", placed.getLeft() + "," + placed.getTop());
		assertEquals(100, client.view(ids[4]).getScrollX());
		assertEquals("50,60", client.view(ids[5]).getScrollX() + "," + client.view(ids[5]).getScrollY());
		// scrollBarStyle "hidden" turns off both scroll bars of the xy scroller.
		assertTrue(!client.view(ids[5]).isHorizontalScrollBarEnabled() && !client.view(ids[5]).isVerticalScrollBarEnabled());
		ViewGroup.MarginLayoutParams moved = (ViewGroup.MarginLayoutParams) client.view(ids[6]).getLayoutParams();
		// moveTo sets the layout margins to the target point rather than translating the view.
		assertEquals("3,4", moved.leftMargin + "," + moved.topMargin);
		// Client.value gives "" for an unset key, as w2no shows later, so "yy" needs both
		// animation events.
		assertEquals("yy", Client.value("w1start") + Client.value("w1end"));
		client.view(ids[6]).performClick();
		assertEquals("y", Client.value("w1click"));

		// a timed scroll touched on its way still ends where asked; a scroll back to the menu width opens the menu
		client.js("sy.scrollToY({y: 10, during: 500}); sx.scrollToX({x: 50, during: 0});");
		client.frame();
		touch(client.view(ids[3]), MotionEvent.ACTION_DOWN, 5, 20);
		touch(client.view(ids[3]), MotionEvent.ACTION_UP, 5, 20);
		for (int i = 0; i < 12; i++) {
			client.frame();
		}
		client.js("empBridge.setContextValue('w1menu', menu.join());");
		// After twelve more frames sy must have reached 10 despite the touch, and the menu log
		// must hold exactly two open callbacks and no close.
		assertEquals("10 open,open", client.view(ids[3]).getScrollY() + " " + Client.value("w1menu"));
	}

	/** A label from the app's values file, a button and a disabled one, inputs with their events, an encrypted input, a date. */
	@Test
	public void textAndInputJob() throws Exception {
		Client client = Client.start();
		// Writes the English values file with the key hello, which the page refers to as
		// $M.values.hello for the label text and the input hint.
		FileUtils.writeStringToFile(appFile("res/values/values-en.prop"), "hello=Hello values\n", StandardCharsets.UTF_8);
		// the values are read when the installed client starts again
		client.page = Launch.waitForPage(Robolectric.buildActivity(StartUpActivity.class).setup().get(), 20000);
		// set(k) stores k itself when its first argument is null, else "a>b", under w2 plus k. So
		// a click or focus records its key, and a change records old>new.
		client.goTo(Client.write("function set(k) { return function (a, b) { empBridge.setContextValue('w2' + k, a == null ? k : a + '>' + b); }; }"
				+ "var l = new Emp.Label({value: '$M.values.hello'});"
				+ "var b = new Emp.Button({value: 'OK', onClick: set('click')}), d = new Emp.Button({value: 'NO', disabled: 'true', onClick: set('no')});"
				+ "var t = new Emp.InputText({inputType: 'password', length: '5', emptyText: '$M.values.hello', onChange: set('change'),"
				+ " onFocus: set('focus'), onBlur: set('blur'), onKeyDown: set('key')});"
				+ "var n = new Emp.InputText({inputType: 'number'}), e = new Emp.EncryptInputText({encryptKey: 'k1'});"
				+ "var dt = new Emp.Date({value: '2024-02-10', onChange: set('date')});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); [l, b, d, t, n, e, dt].forEach(function (c) { Emp.page.add(c); }); Emp.page.render();"
				+ "empBridge.setContextValue('ids', [l.modelId, b.modelId, d.modelId, t.modelId, n.modelId, e.modelId, dt.modelId].join());"), null);
		String[] ids = ids();
		assertEquals("Hello values", ((TextView) client.view(ids[0])).getText().toString());
		// Both buttons are tapped, but only the enabled one reports; the disabled button's key
		// stays "".
		for (int i = 1; i <= 2; i++) {
			touch(client.view(ids[i]), MotionEvent.ACTION_DOWN, 5, 5);
			touch(client.view(ids[i]), MotionEvent.ACTION_UP, 5, 5);
		}
		assertEquals("click", client.await("w2click", 2000));
		assertEquals("", Client.value("w2no"));
		// setDisabled takes the string "false", as the constructor took "true", and the same tap
		// then reaches onClick.
		client.js("d.setDisabled('false');");
		touch(client.view(ids[2]), MotionEvent.ACTION_DOWN, 5, 5);
		touch(client.view(ids[2]), MotionEvent.ACTION_UP, 5, 5);
		assertEquals("no", client.await("w2no", 2000));

		EditText t = (EditText) client.view(ids[3]);
		// Input type 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128); "number"
		// becomes 3, TYPE_CLASS_PHONE; the hint comes from emptyText.
		assertEquals("129 Hello values 3", t.getInputType() + " " + t.getHint() + " " + ((EditText) client.view(ids[4])).getInputType());
		t.requestFocus();
		// Eight characters are cut to the length 5. Enter fires onKeyDown with "return" and null.
		// Moving focus to the number field then fires blur.
		t.setText("abcdefgh");
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		client.view(ids[4]).requestFocus();
		client.run(50);
		// Focus and blur pass no argument, so they record their keys; the change passes an empty
		// old value, giving ">abcde".
		assertEquals("abcde focus >abcde return>null blur", t.getText() + " " + Client.value("w2focus") + " " + Client.value("w2change") + " "
				+ Client.value("w2key") + " " + Client.value("w2blur"));

		((EditText) client.view(ids[5])).setText("secret");
		client.js("empBridge.setContextValue('w2typed', e.getValue());");
		// Sets up the native cipher with the same key k1 the input used, so decrypting the page's
		// value must return status 0 and the typed text.
		NativeEncryption.JNI_EDCodeInstance("k1", 2, "", "", "");
		EDOutputData plain = new EDOutputData();
		assertEquals(0, NativeEncryption.JNI_IDecrypt(Client.value("w2typed"), plain));
		assertEquals("secret", plain.GetData());

		client.view(ids[6]).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker month = (NumberPicker) dialog.findViewById(R.id.month);
		// The date dialog's month picker starts at the value's month, 2; choosing 3 and confirming
		// reports old>new and rewrites the shown text.
		assertEquals(2, month.getValue());
		month.setValue(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("2024-02-10>2024-03-10", client.await("w2date", 2000));
		assertEquals("2024-03-10", ((TextView) client.view(ids[6])).getText().toString());
	}

	/**
	 * Radio group, check boxes, spinner, switch, seek bar and progress, each reporting the value before and after.
	 * Mended: a seek bar's own min and max hold for its progress, its thumb and its touches, a drag reports the value
	 * before it and a release past an end takes that end; a started progress ends at 100.
	 */
	@Test
	public void choicesJob() throws Exception {
		// spins collects every spinner change; the later check looks only at the first change and
		// the final value, so further reports do not fail it.
		Client client = Client.open("var spins = '';"
				+ "function set(k) { return function (a, b) { empBridge.setContextValue('w3' + k, a + '>' + b); }; }"
				+ "var r = new Emp.RadioGroup({color: '#ff0000', items: [{value: 'a', text: 'A'}, {value: 'b', text: 'B', checked: true},"
				+ " {value: 'c', text: 'C'}], onChange: set('radio')});"
				+ "var c = new Emp.CheckBox({items: [{value: 'a', text: 'A'}, {value: 'b', text: 'B', checked: true}], onChange: set('check')});"
				+ "var s = new Emp.Spinner({items: [{value: '1', text: 'one'}, {value: '2', text: 'two'}, {value: '3', text: 'three'}], value: '2',"
				+ " onChange: function (a, b) { spins += a + '>' + b + ';'; }});"
				+ "var w = new Emp.SwitchButton({switchStatus: 'false', onChange: set('switch')});"
				+ "var k = new Emp.SeekBar({minValue: '0', maxValue: '100', step: '10', progress: '20', width: '120px', onChange: set('seek')});"
				+ "var p = new Emp.Progress({barType: 'progressBar', progress: '30', width: '100px', onChange: set('progress')});"
				+ "var k2 = new Emp.SeekBar({minValue: '-50', maxValue: '100', step: '10', progress: '-20', width: '120px',"
				+ " thumbColor: '#0000ff', onChange: set('seek2')});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); [r, c, s, w, k, p, k2].forEach(function (x) { Emp.page.add(x); }); Emp.page.render();"
				+ "empBridge.setContextValue('ids', [r.modelId, c.modelId, s.modelId, w.modelId, k.modelId, p.modelId, k2.modelId].join());");
		String[] ids = ids();
		client.run(50);
		RadioGroup radio = (RadioGroup) client.view(ids[0]);
		// The group's color is applied as each radio button's text colour.
		assertEquals(0xffff0000, ((RadioButton) radio.getChildAt(0)).getCurrentTextColor());
		radio.getChildAt(0).performClick();
		client.js("r.removeItem('c'); empBridge.setContextValue('w3radioValue', r.getValue());");
		// Clicking A reports b>a; removing the unchecked c leaves 2 buttons, and the value stays
		// a.
		assertEquals("b>a a 2", Client.value("w3radio") + " " + Client.value("w3radioValue") + " " + radio.getChildCount());
		// a value removed, or held before setItems, is taken again
		client.js("r.addItem({value: 'c', text: 'C'});");
		int added = radio.getChildCount();
		client.js("r.setItems([{value: 'a', text: 'A'}, {value: 'x', text: 'X'}]);");
		// Adding c back gives 3 buttons; setItems replaces them all, leaving 2.
		assertEquals("3 2", added + " " + radio.getChildCount());

		((ViewGroup) client.view(ids[1])).getChildAt(0).performClick();
		// The check box reports its checked values joined by commas, before and after: b, then a,b
		// once A is checked.
		assertEquals("b>a,b", Client.value("w3check"));

		client.js("spins = '';");
		((Spinner) client.view(ids[2])).setSelection(2);
		client.run(50);
		client.js("empBridge.setContextValue('w3spinner', spins + s.getValue());");
		// setSelection(2) picks "three"; the collected string is the assertion's message, so a
		// failure shows it.
		assertTrue(Client.value("w3spinner"), Client.value("w3spinner").startsWith("2>3;") && Client.value("w3spinner").endsWith("3"));

		touch(client.view(ids[3]), MotionEvent.ACTION_DOWN, 5, 5);
		touch(client.view(ids[3]), MotionEvent.ACTION_UP, 5, 5);
		// A tap on the switch reports its status as strings, false before and true after.
		assertEquals("false>true", Client.value("w3switch"));

		// line 80px from x 20 (thumb radius): x 81 is 76.25, snapped to the step 80
		touch(((SeekBarView) client.view(ids[4])).getThumbView(), MotionEvent.ACTION_UP, 81, 5);
		// Only the release sets the value. (81 - 20) / 80 of the range 0 to 100 is 76.25, and the
		// nearest multiple of 10 is 80, reported as old 20 > new 80.
		assertEquals("20>80", Client.value("w3seek"));
		// -50 to 100 on the 80px line: x 30 is -31.25, snapped to -30 (thumb at x 30); x 115 is past the end
		View thumb = ((SeekBarView) client.view(ids[6])).getThumbView();
		// The move to x 40 comes first, yet the release at x 30 still reports -20 as its old
		// value, the value from before the drag; -50 + 10 / 80 * 150 = -31.25 snaps to -30.
		touch(thumb, MotionEvent.ACTION_MOVE, 40, 5);
		touch(thumb, MotionEvent.ACTION_UP, 30, 5);
		// The thumb is drawn in its thumbColor at x 30, where the value -30 places it.
		String seeks = Client.value("w3seek2") + " " + pixel(thumb, 30, 8);
		touch(thumb, MotionEvent.ACTION_UP, 115, 5);
		seeks += " " + Client.value("w3seek2");
		touch(thumb, MotionEvent.ACTION_UP, 30, 5);
		// The release at x 115 lies past the end of the line and takes the maximum 100; the next
		// release at x 30 returns to -30.
		assertEquals("-20>-30 " + BLUE + " -30>100 100>-30", seeks + " " + Client.value("w3seek2"));

		client.js("p.setProgress('50'); p.setColor('#00ff00'); empBridge.setContextValue('w3now', p.getProgress());");
		ProgressBar bar = (ProgressBar) client.view(ids[5]);
		// setProgress reports 30>50 and getProgress returns 50; setColor recolours the drawable
		// inside the progress clip, sampled green at its centre.
		assertEquals("30>50 50 " + GREEN, Client.value("w3progress") + " " + Client.value("w3now") + " "
				+ pixel(((ClipDrawable) bar.getProgressDrawable()).getDrawable()));
		// any other barType is the round bar
		client.js("var round = new Emp.Progress({barType: 'round'}); Emp.page.add(round); empBridge.setContextValue('w3round', round.modelId);");
		assertTrue(((ProgressBar) client.view(Client.value("w3round"))).isIndeterminate());
		// started at 90, the timer's second tick ends the bar at 100
		client.js("p.setProgress('90'); p.start();");
		// until polls for up to 3 s; the last report must be 95>100, so each tick here adds 5.
		assertTrue(client.until(() -> bar.getProgress() == 100, 3000));
		assertEquals("95>100", Client.value("w3progress"));
	}

	/**
	 * Images from an installed app resource, a shipped asset and an http url (fetched once), a scalable one.
	 * Mended: a border's background is drawn under the image (it hid it) and a border width may be given in px (it
	 * crashed the drawing); a second finger close to the first starts no zoom (its move crashed).
	 */
	@Test
	public void imagesJob() throws Exception {
		Client client = Client.start();
		FileUtils.writeByteArrayToFile(appFile("res/skins/default/images/red.png"), png(0xffff0000));
		byte[] blue = png(0xff0000ff);
		// Counts requests to the image path, so the cache check can show the url was fetched once.
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system choose a free port, read back from getAddress when the url is
		// built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/blue.png", exchange -> {
			requests.incrementAndGet();
			// The exact content length is sent before the body, and each exchange is closed after
			// its response.
			exchange.sendResponseHeaders(200, blue.length);
			exchange.getResponseBody().write(blue);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/blue.png";
			// I() defaults the width to 20px and always makes the height equal to the width.
			// logo.png is not written here, so it comes from the shipped assets, whose centre is
			// expected green.
			client.goTo(Client.write("function I(p) { p.width = p.width || '20px'; p.height = p.width; return new Emp.Image(p); }"
					+ "var imgs = [I({value: '/images/red.png'}), I({value: '/images/logo.png'}), I({value: '" + url + "'}),"
					+ " I({value: '/images/red.png', width: '40px', scalable: 'true', onClick: function () { empBridge.setContextValue('w4click', 'y'); }}),"
					+ " I({value: '/images/red.png', borderWidth: '2px', borderColor: '#00ff00', backgroundColor: '#0000ff'})];"
					+ "Emp.page = new Emp.Page({layout: 'HBox'}); imgs.forEach(function (i) { Emp.page.add(i); }); Emp.page.render();"
					+ "empBridge.setContextValue('ids', imgs.map(function (i) { return i.modelId; }).join());"), null);
			String[] ids = ids();
			// The network image is sampled before the second image with the same url is added, so
			// the request count covers both loads.
			String net = pixel(shown(client, ids[2]));
			// the same url again is served from the image cache
			client.js("var again = I({value: '" + url + "'}); Emp.page.add(again); empBridge.setContextValue('w4again', again.modelId);");
			assertEquals(RED + " " + GREEN + " " + BLUE + " " + BLUE, pixel(shown(client, ids[0])) + " " + pixel(shown(client, ids[1]))
					+ " " + net + " " + pixel(shown(client, Client.value("w4again"))));
			assertEquals(1, requests.get());
			shown(client, ids[4]);
			// On the bordered image x 10 shows the red image and x 1 the 2px green border; the
			// blue background lies beneath and must not show.
			assertEquals(RED + " " + GREEN, pixel(client.view(ids[4]), 10, 10) + " " + pixel(client.view(ids[4]), 1, 10));

			// a scalable image zooms with two fingers (8px image fitted to 40px, spread four times) and still clicks
			ImageView scalable = (ImageView) client.view(ids[3]);
			// The first pair of fingers starts only 5px apart (3, 4), which starts no zoom, so the
			// move that follows must leave the scale alone.
			touch(scalable, MotionEvent.ACTION_DOWN, 10, 10);
			touch(scalable, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 13, 14);
			touch(scalable, MotionEvent.ACTION_MOVE, 0, 0, 40, 40);
			touch(scalable, MotionEvent.ACTION_DOWN, 10, 10);
			// The second pair starts about 14.1px apart, and moving to (0, 0) and (40, 40) spreads
			// it to about 56.6px, four times as far. The 8px image fitted to 40px has scale 5, so
			// the new scale is 5 * 4 = 20.
			touch(scalable, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 20, 20);
			touch(scalable, MotionEvent.ACTION_MOVE, 0, 0, 40, 40);
			float[] matrix = new float[9];
			scalable.getImageMatrix().getValues(matrix);
			assertEquals(20f, matrix[0], 0.01f);
			// A plain tap after zooming still reaches onClick.
			touch(scalable, MotionEvent.ACTION_DOWN, 10, 10);
			touch(scalable, MotionEvent.ACTION_UP, 10, 10);
			assertEquals("y", client.await("w4click", 2000));
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Styles: component CSS by type, custom CSS by class, the page's own values first; the pressed background image comes
	 * with the CSS image from the CSS and with the page's image from the page (backgroundImagePress or setPressBackgroundImage,
	 * before or after rendering).
	 */
	@Test
	public void stylesComeFromCssAndThePage() throws Exception {
		Client client = Client.start();
		FileUtils.writeByteArrayToFile(appFile("res/skins/default/images/n.png"), png(0xffff0000));
		FileUtils.writeByteArrayToFile(appFile("res/skins/default/images/p.png"), png(0xff0000ff));
		// Component CSS keyed by type: labels get colour 112233 and size 20, and buttons get n.png
		// with p.png when pressed.
		FileUtils.writeStringToFile(appFile("res/skins/default/css/_emp__component.css"), "{'emp-label': {'color': '#112233',"
				+ " 'font-size': '20'}, 'emp-button': {'background-image': '/images/n.png', 'background-image-press': '/images/p.png'}}",
				StandardCharsets.UTF_8);
		// Custom CSS keyed by class: "big" sets the font size to 30.
		FileUtils.writeStringToFile(appFile("res/skins/default/css/_emp__custom.css"), "{'big': {'font-size': '30'}}", StandardCharsets.UTF_8);
		// Cleared after the CSS files are written and before the page that uses them is opened.
		CssManager.clear();
		client.goTo(Client.write("function B(p) { p.width = '40px'; p.height = '20px'; return new Emp.Button(p); }"
				+ "var own = B({backgroundImage: '/images/n.png'}); own.setPressBackgroundImage('/images/p.png');"
				+ "var ws = [new Emp.Label({value: 'a'}), new Emp.Label({value: 'b', 'class': 'big', color: '#445566'}), B({}), own,"
				+ " B({backgroundImage: '/images/n.png', backgroundImagePress: '/images/p.png'}), B({backgroundImage: '/images/n.png'})];"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); ws.forEach(function (w) { Emp.page.add(w); }); Emp.page.render();"
				// a panel given a relative child later is drawn again on an absolute layout
				+ "var q = new Emp.Panel({width: '40px', height: '20px', backgroundImage: '/images/n.png'}); Emp.page.add(q);"
				+ "q.setPressBackgroundImage('/images/p.png'); q.add(new Emp.Label({position: 'relative'})); ws.push(q);"
				+ "empBridge.setContextValue('ids', ws.map(function (w) { return w.modelId; }).join());"), null);
		String[] ids = ids();
		TextView typed = (TextView) client.view(ids[0]), classed = (TextView) client.view(ids[1]);
		// The classed label keeps its own colour 445566 over the CSS. Its size 30 against 20 is a
		// ratio of 1.5, which shows as 15 after scaling by 10 and rounding.
		assertEquals("ff112233 ff445566 15", Integer.toHexString(typed.getCurrentTextColor()) + " "
				+ Integer.toHexString(classed.getCurrentTextColor()) + " " + Math.round(10 * classed.getTextSize() / typed.getTextSize()));
		StringBuilder shown = new StringBuilder();
		// Each button and the panel q is pressed and the current state of its background is
		// sampled.
		for (int i = 2; i < ids.length; i++) {
			View button = client.view(ids[i]);
			button.setPressed(true);
			shown.append(pixel(button.getBackground().getCurrent())).append(' ');
		}
		// The CSS button, own, the button with backgroundImagePress and the panel show the pressed
		// blue. The button given only the page's backgroundImage stays red, because no CSS press
		// image joins it.
		assertEquals(BLUE + " " + BLUE + " " + BLUE + " " + RED + " " + BLUE + " ", shown.toString());
	}

	/** A background with stretch values stretches the band between its top and bottom margins only. */
	@Test
	public void stretchedBackgroundKeepsItsMargins() throws Exception {
		Client client = Client.start();
		// 4x10 image: rows 0-1 red, 2-4 green, 5-9 blue
		Bitmap image = Bitmap.createBitmap(4, 10, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 10; y++) {
			for (int x = 0; x < 4; x++) {
				// Rows 0-1 red, 2-4 green and 5-9 blue, so each band can be told apart by colour.
				image.setPixel(x, y, y < 2 ? 0xffff0000 : y < 5 ? 0xff00ff00 : 0xff0000ff);
			}
		}
		try (OutputStream out = FileUtils.openOutputStream(appFile("res/skins/default/images/bands.png"))) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		client.goTo(Client.write("var p = new Emp.Panel({width: '4px', height: '40px', backgroundImage: '/images/bands.png',"
				+ " stretchTop: '2', stretchBottom: '5', stretchLeft: '0', stretchRight: '0'});"
				+ "Emp.page = new Emp.Page({}); Emp.page.add(p); Emp.page.render(); empBridge.setContextValue('ids', p.modelId);"), null);
		View panel = client.view(ids()[0]);
		// Only rows 2-4 stretch: the 2 red rows stay at y 0-1 and the 5 blue rows at y 35-39 of
		// 40, so y 30 is green. Stretching the whole image would make y 30 blue.
		assertEquals(RED + " " + GREEN + " " + BLUE, pixel(panel, 2, 1) + " " + pixel(panel, 2, 30) + " " + pixel(panel, 2, 36));
	}

	/** An image is the installed app's file, else the shipped asset of that name, else the placeholder. */
	@Test
	public void imageSourcesInstalledThenShippedElsePlaceholder() throws Exception {
		Client client = Client.start();
		// A red logo.png in the installed app has to win over the shipped asset of the same name.
		FileUtils.writeByteArrayToFile(appFile("res/skins/default/images/logo.png"), png(0xffff0000));
		client.goTo(Client.write("var a = new Emp.Image({value: '/images/logo.png'}), b = new Emp.Image({value: '/images/none.png'});"
				+ "Emp.page = new Emp.Page({}); Emp.page.add(a); Emp.page.add(b); Emp.page.render();"
				+ "empBridge.setContextValue('ids', a.modelId + ',' + b.modelId);"), null);
		assertEquals(RED, pixel(((ImageView) client.view(ids()[0])).getDrawable()));
		Drawable placeholder = ((ImageView) client.view(ids()[1])).getDrawable();
		// none.png is in neither place, so the placeholder drawable nofound is shown, 32px wide.
		assertEquals(pixel(client.page.getResources().getDrawable(R.drawable.nofound)), pixel(placeholder));
		assertEquals(32, placeholder.getIntrinsicWidth());
	}
}
