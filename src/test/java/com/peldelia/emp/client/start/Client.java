package com.peldelia.emp.client.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;

/**
 * A started client for page tests: a first run of StartUpActivity showing the entry page, then pages of the
 * test's own written into the installed app (apps/demo/src) and opened with Emp.page.goTo. Pages hand results
 * back with empBridge.setContextValue(key, value), read here with value(key).
 */
public final class Client {

	public static final String APP = "demo";
	/**
	 * Static, so every Client in the JVM counts from the same number and a new page never reuses
	 * an earlier script file.
	 */
	private static int pages = 0;

	/** The activity showing the current page. */
	public BaseActivity page;

	private Client(BaseActivity page) {
		this.page = page;
	}

	/** A first run of the client, up to its entry page. */
	public static Client start() throws Exception {
		Launch.freshInstall();
		Activity first = Robolectric.buildActivity(StartUpActivity.class).setup().get();
		return new Client(Launch.waitForPage(first, 20000));
	}

	/** The installed client started again (not a fresh install), as a user opens it again; its entry page is current. */
	public Client startAgain() throws Exception {
		page = Launch.waitForPage(Robolectric.buildActivity(StartUpActivity.class).setup().get(), 20000);
		return this;
	}

	/** Starts the client and opens a page made of the given script (its Emp.page.render() included). */
	public static Client open(String script) throws Exception {
		return start().goTo(write(script), null);
	}

	/** Writes a page script into the installed app; returns its page url ("/name.html"). */
	public static String write(String script) throws Exception {
		String name = "test" + (++pages);
		// The third write gives the file _emp__test3.js and the url "/test3.html"; waitForPage
		// matches the url by the script name "test3.js".
		File file = new File(ResourceManager.getInstAppDir() + APP + "/src/_emp__" + name + ".js");
		FileUtils.writeStringToFile(file, script, StandardCharsets.UTF_8);
		return "/" + name + ".html";
	}

	/** Opens a page as the current page would, with params (a JSON object text or null); waits until it shows. */
	public Client goTo(String url, String params) throws Exception {
		BaseActivity from = page;
		// params is pasted in as script source, so it must be JSON object text; url must not hold
		// a single quote.
		js("Emp.page.goTo('" + url + "'" + (params == null ? "" : ", " + params) + ");");
		// Waits from the page that was showing, so the activity the goTo brings up becomes the
		// top.
		page = Launch.waitForPage(from, url, 20000);
		return this;
	}

	/** Runs script in the current page's engine. */
	public void js(String script) {
		page.getJavascriptEngine().evaluate(script);
	}

	/** Lets the client run for the given time (looper and threads). */
	public void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// page follows whatever activity comes to the top; a top that is not a BaseActivity
			// leaves page as it was.
			Activity top = Launch.step(page);
			if (top instanceof BaseActivity) {
				page = (BaseActivity) top;
			}
		}
	}

	/** One display frame: the looper's clock moves on and the window is drawn (scrolls and image loads move on). */
	public void frame() throws InterruptedException {
		// Moves the paused looper clock on by 50 ms, so delayed posts such as scroll steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View root = page.getWindow().getDecorView();
		// The window must be laid out: createBitmap throws on a width or height of 0.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		run(10);
	}

	/** Runs until the page has set the context value, and returns it. */
	public String await(String key, long ms) throws InterruptedException {
		// An empty value counts as not set, so a page that sets "" is never seen; on timeout this
		// returns "" and does not throw.
		until(() -> !value(key).isEmpty(), ms);
		return value(key);
	}

	/** Lets the client run until done holds or the time is up; returns whether it holds. */
	public boolean until(BooleanSupplier done, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			run(20);
		}
		// Checked once more after the loop, so a condition that came true during the last run
		// still counts.
		return done.getAsBoolean();
	}

	/** A value the page set with empBridge.setContextValue (or ""). */
	public static String value(String key) {
		String value = ContextManager.getAppContext(APP).get(key);
		return value == null ? "" : value;
	}

	/** The native view of a model on the current page. */
	public View view(String modelId) {
		return ((INativeUIModel) page.getObjects().get(modelId)).getNativeWidget();
	}
}
