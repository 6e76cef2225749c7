package com.peldelia.emp.client.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldelia.emp.client.core.StartUpActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README): launches App and StartUpActivity under Robolectric, runs the looper until the entry
 * page is shown, prints the view tree and writes target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartClient {

	@Test
	public void start() throws Exception {
		// The client's log goes to stdout, so a run shows it.
		ShadowLog.stream = System.out;
		// Run before the activity is built, so StartUpActivity sees a first install.
		Launch.freshInstall();
		// every device has an ANDROID_ID (the push token, the device upload's imei); the host has none
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"3f6c2a9e81d4b750");
		ActivityController<StartUpActivity> controller = Robolectric.buildActivity(StartUpActivity.class).setup();
		android.app.Activity shown = Launch.waitForPage(controller.get(), 20000);
		View root = shown.getWindow().getDecorView();
		print(root, "");
		// The root must be laid out by now: createBitmap throws on a width or height of 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory of the run.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("shown: " + shown.getClass().getName() + ", screenshot: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// View.NO_ID (-1) and 0 are left out of the printed tree.
		String id = view.getId() > 0 ? " #" + Integer.toHexString(view.getId()) : "";
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
