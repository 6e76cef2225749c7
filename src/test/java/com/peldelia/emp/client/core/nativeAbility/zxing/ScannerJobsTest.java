/*
 * Checks the two scanners a page can start through baseCapacityBridge. A QR code picked from the
 * gallery reaches the page's BarCodeScanner event, and the one-dimensional scanner reports failure
 * on that same image. The one-dimensional scanner also decodes an EAN-13 code fed as a camera
 * preview frame. Codes are drawn with zxing's MultiFormatWriter and either served as PNGs through
 * the shadowed content resolver or written straight into a frame's luminance bytes. Each scanner
 * activity is driven by Robolectric until it finishes with the decoded text under the extra
 * twocode.
 */
package com.peldelia.emp.client.core.nativeAbility.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.nativeAbility.zbar.EmpZbarCaptureActivity;
import com.peldelia.emp.client.start.Client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerJobsTest {

	private static final String URL = "https://example.com/pay?order=7";

	@Test
	public void aScanStartedByThePageHandsItsTextOrItsFailureBack() throws Exception {
		// The page forwards each outcome to its own context key, so the success and failure paths
		// are awaited separately.
		Client client = Client.open("Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.render();"
				+ "Emp.on('BarCodeScanner', function (t) { empBridge.setContextValue('code', t); });"
				+ "Emp.on('failureBarCodeScanner', function (t) { empBridge.setContextValue('failure', t); });");
		Uri qr = image(BarcodeFormat.QR_CODE, URL, 300, 300);
		scanFromPage(client, "Qrcode", CaptureActivity.class, qr);
		assertEquals(URL, client.await("code", 2000));
		// the "Barcode" scanner reads one-dimensional codes only
		scanFromPage(client, "Barcode", EmpZbarCaptureActivity.class, qr);
		// The failure event carries the scanner's fixed failure text rather than any decoded
		// value.
		assertEquals("识别失败", client.await("failure", 2000));
	}

	@Test
	public void theBarcodeScannerReadsACodeFromAPreviewFrame() throws Exception {
		Activity scanner = Robolectric.buildActivity(EmpZbarCaptureActivity.class).setup().get();
		// Runs the main-thread work the new activity posted before its camera field is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The frame is sized from the camera's own preview size, because the scanner reads the
		// bytes with those dimensions.
		Camera.Size size = ((Camera) ReflectionHelpers.getField(scanner, "camera")).getParameters().getPreviewSize();
		BitMatrix code = new MultiFormatWriter().encode("5901234123457", BarcodeFormat.EAN_13, size.width, size.height);
		// A YUV 4:2:0 buffer: width*height luminance bytes followed by half as many chroma bytes,
		// left zero; a 640x480 preview would give 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < size.width * size.height; i++) {
			// Byte i is pixel column i % width, row i / width; a set module is black (0) and an
			// empty one white (255).
			frame[i] = (byte) (code.get(i % size.width, i / size.width) ? 0 : 255);
		}
		shadowOf((Camera) ReflectionHelpers.getField(scanner, "camera")).invokePreviewCallback(frame);
		assertEquals("5901234123457", answer(scanner));
	}

	/** The page starts the scanner; the user taps the status text and picks the image; the answer goes back. */
	private static void scanFromPage(Client client, String type, Class<? extends Activity> expected, Uri image)
			throws Exception {
		client.js("Emp.bridge('baseCapacityBridge', 'startBarCodeScanner', {type: '" + type + "'});");
		// The page must start the scanner for a result, and the started component must be the
		// activity expected for this type.
		Intent start = shadowOf(client.page).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), start.getComponent().getClassName());
		// The activity is built from the very intent the page sent, so it receives whatever extras
		// the page put in it.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, start).setup();
		Activity scanner = controller.get();
		// Tapping the status text is what asks the gallery for an image, so the next started
		// activity must be an ACTION_PICK.
		scanner.findViewById(R.id.status_view).performClick();
		Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The pick result is delivered between pause and resume, the order in which an activity
		// gets a result as it comes back to the front.
		controller.pause();
		shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
		controller.resume();
		// answer waits for the scanner to finish and asserts RESULT_OK on the failure path too;
		// its text is not used here because the page's events are what the test checks.
		answer(scanner);
		// The scanner's result is handed to the page as the result of the original start intent,
		// which fires the page's success or failure event.
		shadowOf(client.page).receiveResult(start, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
	}

	/** Runs until the scanner finishes; its RESULT_OK "twocode". */
	private static String answer(Activity scanner) throws InterruptedException {
		// At most 500 rounds of idling the main looper plus a 10 ms sleep, about 5 s in all; the
		// result code is checked whether or not the scanner finished.
		for (int i = 0; i < 500 && !scanner.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		ShadowActivity shadow = shadowOf(scanner);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		return shadow.getResultIntent().getStringExtra("twocode");
	}

	/** The code drawn by zxing's writer, as a PNG the gallery hands out under a content uri. */
	private static Uri image(BarcodeFormat format, String text, int width, int height) throws Exception {
		BitMatrix code = new MultiFormatWriter().encode(text, format, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The format's ordinal keeps the URI distinct per barcode format, and the supplier returns
		// a new stream on each open, so the image can be read more than once.
		Uri uri = Uri.parse("content://media/external/images/media/" + format.ordinal());
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
		return uri;
	}
}
