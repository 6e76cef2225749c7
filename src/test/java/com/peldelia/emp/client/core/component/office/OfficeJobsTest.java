/*
 * Drives ConverterHandler against a BackEndServer rule holding one text document, with a page
 * opened through Client as the listener's context. A ProgressListener wired to the handler copies
 * its info into the test in onFailure, which is how errors reach the test. After requestHtmlUrl
 * the test polls for the next started activity, checks it is the configured view activity, and
 * fetches its NextUrl, expecting the text escaped inside a pre element. A second request for an
 * unknown name must fail with a message naming it and DOC404.
 */
package com.peldelia.emp.client.core.component.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.progress.ListenerResponser;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A document's HTML url asked of the server (/docHtml) by ConverterHandler, then shown by the view activity. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {

	@Rule
	public BackEndServer backEnd = new BackEndServer();

	@Test
	public void theDocumentUrlComesFromTheServerAndOpensTheViewActivity() throws Exception {
		backEnd.write("docs/report.txt", "Q1 <sales> & more");
		Client client = Client.open(backEnd.point() + "Emp.page = new Emp.Page({}); Emp.page.render();");
		ConverterHandler handler = new ConverterHandler();
		// A one-element array so the anonymous responser can pass the failure text back to the
		// test method.
		final String[] failure = {null};
		ProgressListener listener = new ProgressListener();
		listener.setContext(client.page);
		listener.setAndroiHandler(handler);
		listener.setResponser(new ListenerResponser(listener) {
			public void onFailure(Object obj) {
				failure[0] = listener.getInfo();
			}

			public void onComplete(Object obj) {
			}

			public void onProcess(Object obj) {
			}
		});
		handler.setListener(listener);
		handler.setViewActivityName(MessageActivity.class.getName());

		handler.requestHtmlUrl("report");
		Intent shown = null;
		// Up to 200 rounds of 50 ms, about 10 s; each round idles the main looper so posted work
		// runs before the check.
		for (int i = 0; i < 200 && shown == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(MessageActivity.class.getName(), shown.getComponent().getClassName());
		String url = shown.getStringExtra("NextUrl");
		// startsWith, since the url may carry more after the document name.
		assertTrue(url, url.startsWith(backEnd.server.url() + "/files/html/report"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<pre>Q1 &lt;sales&gt; &amp; more</pre>"));
		}

		handler.requestHtmlUrl("missing");
		// This loop never idles the main looper, so it ends early only if onFailure runs on
		// another thread.
		for (int i = 0; i < 200 && failure[0] == null; i++) {
			Thread.sleep(50);
		}
		assertEquals("no document missingDOC404", failure[0]);
	}
}
