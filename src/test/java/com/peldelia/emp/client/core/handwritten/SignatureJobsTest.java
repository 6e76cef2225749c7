package com.peldelia.emp.client.core.handwritten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.Client;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignatureJobsTest {

	/** save writes the drawn stroke as a PNG of the pad's size; clear wipes the stroke. */
	@Test
	public void saveWritesTheStrokeAsPngAndClearWipesIt() throws Exception {
		Client client = Client.open("var pad = new Emp.Signature({color: '#ff0000', lineWidth: '6'});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(pad); Emp.page.render();"
				+ "empBridge.setContextValue('pad', pad.modelId);");
		View pad = client.view(Client.value("pad"));
		// The stroke runs along the vertical middle from 10 px in on each side, so half the width
		// lies on it.
		int y = pad.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, y, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));

		client.js("empBridge.setContextValue('saved', pad.save('sd://DCIM/EMP/sign.png'));");
		assertTrue(Client.value("saved"), Client.value("saved").contains("sd://DCIM/EMP/sign.png"));
		Bitmap sign = decode();
		assertEquals(pad.getWidth(), sign.getWidth());
		assertEquals(Color.RED, sign.getPixel(pad.getWidth() / 2, y));
		assertNotEquals(Color.RED, sign.getPixel(pad.getWidth() / 2, y / 2));

		client.js("pad.clear(); pad.save('sd://DCIM/EMP/sign.png');");
		assertNotEquals(Color.RED, decode().getPixel(pad.getWidth() / 2, y));
	}

	private static Bitmap decode() throws Exception {
		byte[] png = Files.readAllBytes(Paths.get(ResourceManager.getResourcePathFormRes("sd://DCIM/EMP/sign.png")));
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}
}
