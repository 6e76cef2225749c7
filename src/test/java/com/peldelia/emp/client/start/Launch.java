package com.peldelia.emp.client.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.peldelia.emp.client.core.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part of a run: drives the main looper and the client's own threads, and builds the activities the
 * client starts, as the platform would (an activity already running gets the intent through onNewIntent, as the
 * manifest's singleTask pages do), and runs the services it starts.
 */
public final class Launch {

	/**
	 * Keyed by class name: one controller per activity class, so a second start of a class that is
	 * still running goes to the same activity, as singleTask does.
	 */
	private static final Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private static int servicesStarted = 0;

	static {
		// The client's CrashHandler hands crashes on to the default handler, else ends the process (the test JVM).
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
	}

	private Launch() {
	}

	/** A first run: the client's install root is removed. */
	public static void freshInstall() throws IOException {
		running.clear();
		services.clear();
		// Starts recorded before this point are counted as done, so startServices runs only the
		// ones that come later.
		servicesStarted = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().size();
		// With the install root gone, the next StartUpActivity runs as a first install.
		FileUtils.deleteDirectory(new File(Environment.getDataDirectory(), "data/com.obrora.xth"));
	}

	/** Runs until the activity on top has rendered its page (page model "1"); returns that activity. */
	public static BaseActivity waitForPage(Activity first, long timeoutMs) throws InterruptedException {
		return waitForPage(first, null, timeoutMs);
	}

	/** As above; with a url, until a page loaded from that url (an intent's jsUrl ending in its script) shows. */
	public static BaseActivity waitForPage(Activity first, String url, long timeoutMs) throws InterruptedException {
		// "/test3.html" gives "test3.js", and "/a/index.html" gives "index.js".
		String script = url == null ? null : url.substring(url.lastIndexOf('/') + 1).replace(".html", ".js");
		Activity top = first;
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			top = step(top);
			if (top instanceof BaseActivity && ((BaseActivity) top).getObjects() != null
					&& ((BaseActivity) top).getObjects().containsKey("1")
					&& (script == null || String.valueOf(top.getIntent().getStringExtra("jsUrl")).endsWith(script))) {
				// One more idle, so work posted while the page rendered has run before the test
				// reads it.
				shadowOf(Looper.getMainLooper()).idle();
				return (BaseActivity) top;
			}
		}
		throw new AssertionError("no page " + (url == null ? "" : url + " ") + "shown in " + timeoutMs + " ms; top: " + top);
	}

	/** One turn: runs what is due on the main looper and brings up an activity the client started, as the top. */
	public static Activity step(Activity top) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		startServices();
		// getNextStartedActivity takes the intent off the queue: each start is handled once, and
		// one per step.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// An intent with no component names no class here and is dropped.
		if (next != null && next.getComponent() != null) {
			String name = next.getComponent().getClassName();
			ActivityController<? extends Activity> controller = running.get(name);
			// A finishing or destroyed activity is built again rather than reused.
			if (controller != null && !controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.newIntent(next).resume();
			} else {
				try {
					controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next).setup();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				running.put(name, controller);
			}
			return controller.get();
		}
		// Nothing was started, so the client's own threads get time before the next turn.
		Thread.sleep(10);
		return top;
	}

	/** Runs the services the client started since the last turn: each is created once, then gets every start. */
	private static void startServices() {
		List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
		while (servicesStarted < started.size()) {
			// The index is moved on first, so startId counts starts from 1; the third start
			// recorded gets startId 3.
			Intent intent = started.get(servicesStarted++);
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			// An implicit intent is skipped but still counted, so it is never looked at again.
			if (name == null) {
				continue;
			}
			ServiceController<? extends Service> controller = services.get(name);
			try {
				if (controller == null) {
					controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					services.put(name, controller);
				}
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
			controller.withIntent(intent).startCommand(0, servicesStarted);
		}
	}

	/** The controller of a service run here (null when the client started none of that class). */
	public static ServiceController<? extends Service> service(Class<? extends Service> type) {
		return services.get(type.getName());
	}

	/** The controller of an activity brought up here, to take it through pause, stop and restart as the platform would. */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return running.get(activity.getClass().getName());
	}
}
