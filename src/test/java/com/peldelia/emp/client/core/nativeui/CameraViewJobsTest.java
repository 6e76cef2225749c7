/*
 * Feeds the CameraView a preview frame of one flat colour, then has the page take a picture and
 * checks the written JPEG's size and a centre pixel.
 */
package com.peldelia.emp.client.core.nativeui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.Client;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraViewJobsTest {

	/** takePicture writes the preview frame the camera gave as a JPEG of the preview size at the page's path. */
	@Test
	public void takePictureWritesTheLastPreviewFrame() throws Exception {
		Client client = Client.open("var cam = new Emp.Camera({});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(cam); Emp.page.render();"
				+ "empBridge.setContextValue('cam', cam.modelId);");
		// NV21 holds a full-size Y plane followed by half as many interleaved V/U bytes: 640 * 480
		// + 640 * 480 / 2 = 460800.
		byte[] nv21 = new byte[640 * 480 * 3 / 2]; // the shadow camera's preview size
		Arrays.fill(nv21, 0, 640 * 480, (byte) 200); // light grey: Y 200, U = V = 128
		Arrays.fill(nv21, 640 * 480, nv21.length, (byte) 128);
		((CameraView) client.view(Client.value("cam"))).onPreviewFrame(nv21, null);
		client.js("cam.takePicture('sd://DCIM/EMP/shot.jpg');");

		byte[] jpeg = Files.readAllBytes(Paths.get(ResourceManager.getResourcePathFormRes("sd://DCIM/EMP/shot.jpg")));
		Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(640, shot.getWidth());
		assertEquals(480, shot.getHeight());
		// 1.164 * 184 is about 214; the 3-level tolerance allows for JPEG loss.
		assertEquals(213, Color.red(shot.getPixel(320, 240)), 3); // 1.164 * (200 - 16)
	}
}
