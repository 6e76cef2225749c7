package com.peldelia.emp.client.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.peldelia.emp.client.core.BaseActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run: drives the main looper and the client's own threads, and builds the activities the
 * client starts, as the platform would.
 */
public final class Launch {

	static {
		// The client's CrashHandler hands crashes on to the default handler, else ends the process (the test JVM).
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
	}

	private Launch() {
	}

	/** A first run: the client's install root (under the host's /data) is removed. */
	public static void freshInstall() throws java.io.IOException {
		org.apache.commons.io.FileUtils.deleteDirectory(new java.io.File("/data/data/com.obrora.xth"));
	}

	/** Runs until the activity on top has rendered its page (page model "1"); returns that activity. */
	public static BaseActivity waitForPage(Activity first, long timeoutMs) throws InterruptedException {
		Activity top = first;
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			top = step(top);
			if (top instanceof BaseActivity && ((BaseActivity) top).getObjects() != null
					&& ((BaseActivity) top).getObjects().containsKey("1")) {
				return (BaseActivity) top;
			}
		}
		throw new AssertionError("no page shown in " + timeoutMs + " ms; top: " + top);
	}

	/** One turn: runs what is due on the main looper and builds a newly started activity, which becomes the top. */
	public static Activity step(Activity top) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null) {
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				return Robolectric.buildActivity(cls, next).setup().get();
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		Thread.sleep(10);
		return top;
	}
}
