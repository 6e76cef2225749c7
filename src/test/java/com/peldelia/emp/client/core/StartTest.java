/*
 * Robolectric tests of starting the client and of the page runtime: the entry page on a first and
 * on a second start, button clicks, pages and models defined without a model id, refilling the
 * pool of script engines, parameters passed by goTo and goBack, included files, timers and
 * intervals, and script errors shown in debug mode. Pages are built from script text through
 * Client.write, goTo and js, and results come back as context values read with Client.value or
 * await.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.start.Client;
import com.peldelia.emp.client.start.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheEntryPage() throws Exception {
		// valuesList is shared static state, so it is emptied so values left by another test
		// cannot stand in for the language file loaded here.
		ValuesManager.valuesList.clear();
		Client client = Client.start();
		assertTrue(client.page instanceof StartUpActivity);
		// The entry page's second object is taken as the title label, which relies on the order of
		// the object map.
		assertEquals("EMP Demo", ((TextView) client.view(client.page.getObjects().keySet().toArray()[1].toString())).getText().toString());
		// the demo app's language file is in the packaged assets only
		client.goTo(Client.write("var l = new Emp.Label({value: '$M.values.welcome'}); Emp.page = new Emp.Page({}); Emp.page.add(l);"
				+ " Emp.page.render(); empBridge.setContextValue('welcomeLabel', l.modelId);"), null);
		// '$M.values.welcome' is looked up in the demo app's language file and shows as "Welcome".
		assertEquals("Welcome", ((TextView) client.view(Client.value("welcomeLabel"))).getText().toString());
	}

	@Test
	public void aButtonClickReachesItsPageHandler() throws Exception {
		Client client = Client.open("var ok = new Emp.Button({value: 'OK', onClick: function () {"
				+ " empBridge.setContextValue('clicked', 'yes'); }});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(ok); Emp.page.render();"
				+ "empBridge.setContextValue('button', ok.modelId);");
		client.view(Client.value("button")).performClick();
		assertEquals("yes", client.await("clicked", 2000));
		// a page and a model defined without a model id make nothing
		String noId = "'{\"content\": {\"constructionInfo\": {\"type\": \"panel\", \"model\": \"NativePanel\"}}}'";
		// The value set after both calls shows neither call stopped the script.
		client.js("empBridge.createPage(" + noId + "); empBridge.createUIModel(" + noId + "); empBridge.setContextValue('afterPageWithoutId', 'yes');");
		assertEquals("yes", Client.value("afterPageWithoutId"));
	}

	/** Engines taken faster than the pool refills start one refill of five, not one per take. */
	@Test
	public void takenEnginesAreRefilledOnce() throws Exception {
		Client client = Client.start();
		App app = client.page.getApp();
		// Waits until the pool holds five engines, then runs 100 ms more so a refill still in
		// progress can finish before the pool is drained.
		client.until(() -> app.jsContextList.size() >= 5, 20000);
		client.run(100);
		// Takes engines until none are left; if every take started its own refill, the pool would
		// later grow past five.
		while (app.jsContextList.size() > 0) {
			app.getJavascripetEngine();
		}
		assertTrue(client.until(() -> app.jsContextList.size() >= 5, 20000));
		// The extra second gives any further refills time to land, so exactly five shows that one
		// refill of five ran.
		Thread.sleep(1000);
		assertEquals(5, app.jsContextList.size());
	}

	@Test
	public void aSecondStartOnTheInstalledClientShowsTheEntryPage() throws Exception {
		assertTrue(Client.start().page.getApp().isInit());
		// A second StartUpActivity built after the client is installed must also finish init and
		// reach the entry page, waiting up to 20 s.
		BaseActivity second = Launch.waitForPage(Robolectric.buildActivity(StartUpActivity.class).setup().get(), 20000);
		assertTrue(second instanceof StartUpActivity && second.getApp().isInit());
		assertEquals("EMP Demo", ((TextView) ((INativeUIModel) second.getObjects().values().toArray()[1]).getNativeWidget())
				.getText().toString());
	}

	@Test
	public void goToAndGoBackHandOnTheirParams() throws Exception {
		Client client = Client.start();
		String first = Client.write("Emp.page = new Emp.Page({onBack: function (p) {"
				+ " empBridge.setContextValue('onBackParam', p.b); }}); Emp.page.render();");
		// The first page is opened before the second so goBack has a page to return to.
		client.goTo(first, null);
		client.goTo(Client.write("Emp.page = new Emp.Page({onLoad: function (p) {"
				+ " empBridge.setContextValue('onLoadParam', p.a); }}); Emp.page.render();"), "{a: 'to'}");
		assertEquals("to", client.await("onLoadParam", 2000));
		// goBack names the first page's file, and {b: 'back'} arrives as the parameter of its
		// onBack.
		client.js("Emp.page.goBack('" + first + "', {b: 'back'});");
		assertEquals("back", client.await("onBackParam", 2000));
	}

	@Test
	public void anIncludedFileAddsToThePage() throws Exception {
		Client client = Client.start();
		String part = Client.write("Emp.page.add(new Emp.Label({value: 'included'})); Emp.page.render();");
		// includeFile runs part inside this page, so its label becomes children[0].
		client.goTo(Client.write("Emp.page = new Emp.Page({}); Emp.includeFile('" + part + "'); Emp.page.render();"
				+ "empBridge.setContextValue('includedLabel', Emp.page.children[0].modelId);"), null);
		assertEquals("included", ((TextView) client.view(Client.value("includedLabel"))).getText().toString());
	}

	@Test
	public void timersFireAndAnIntervalStopsWhenCleared() throws Exception {
		Client client = Client.open("var ticks = 0, twice = 0, twiceAtClear; Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "setTimeout(function () { empBridge.setContextValue('timeoutFired', 'yes'); }, 50);"
				+ "Emp.on('twice', function () { twice++; }); empBridge.setInterval('twice', '50'); empBridge.setInterval('twice', '50');"
				+ "var t = setInterval(function () { if (++ticks == 2) { clearInterval(t); empBridge.clearInterval('twice'); twiceAtClear = twice;"
				+ " empBridge.setContextValue('intervalCleared', 'yes'); } }, 50);");
		assertEquals("yes", client.await("timeoutFired", 2000));
		assertEquals("yes", client.await("intervalCleared", 3000));
		client.run(500);
		client.js("empBridge.setContextValue('intervalTicks', ticks + ' ' + (twice - twiceAtClear));");
		// The script interval ticked exactly twice, and no 'twice' event ran after
		// empBridge.clearInterval, even though it was started twice; the 500 ms run gives later
		// ticks a chance to appear.
		assertEquals("2 0", Client.value("intervalTicks"));
	}

	@Test
	public void scriptErrorsAreShownOnlyInDebugMode() throws Exception {
		Client client = Client.start();
		// isDebugMode is global, so it is turned off again right after goTo to keep the later
		// call, and other tests, out of debug mode.
		GlobalManager.isDebugMode = true;
		client.goTo(Client.write("Emp.page = new Emp.Page({});\nEmp.page.render();\nnoSuchFunction();"), null);
		GlobalManager.isDebugMode = false;
		String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains("noSuchFunction") && shown.contains("line: 3"));
		// Clearing the shadow makes a null latest dialog mean nothing was shown for the call
		// outside debug mode.
		ShadowAlertDialog.reset();
		client.js("noSuchFunction();");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
