/*
 * Tests the app's HTTP request paths against a local com.sun.net.httpserver server that is started
 * before each test and stopped after it. The nested Server records every request, and tests read
 * the newest one back through last(). Its idleUntil pumps the Robolectric main looper until a
 * condition holds, and request() uses it to turn an asynchronous HttpTask call into a blocking
 * one. task() builds a task for a path on that server with alternating name/value params. The
 * tests cover redirects and failures, URL-encoded forms, raw JSON for .ext urls, multipart
 * uploads, XML bodies and the synchronous HttpClient.
 */
package com.peldelia.emp.client.core.component.net.imple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.net.PostParams;
import com.peldelia.emp.client.http.HttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpTask → TaskAndroid → ConnHttp request forms (and http.HttpClient ones) against a local server; results come on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestFormsTest {

	/** A server on 127.0.0.1 that records each request as {method, uri, content type, body, user agent, X-Token}. */
	public static class Server {
		/**
		 * The handler runs on the server's threads while tests read on their own thread, hence a
		 * concurrent list; entries are indexed 0 method, 1 URI with query, 2 Content-Type, 3 body,
		 * 4 User-Agent, 5 X-Token.
		 */
		public final List<String[]> seen = new CopyOnWriteArrayList<>();
		public final String base;
		final HttpServer http;

		/** reply turns a 200 request body into the response body; /moved answers 302 to /target, /fail 500; a path
		 * ending /cookies sets the cookies a=1 and b=2. */
		public Server(UnaryOperator<byte[]> reply) throws Exception {
			// Port 0 lets the OS choose the port, and base is built from the port actually bound,
			// so every url a test makes reaches this instance.
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			base = "http://127.0.0.1:" + http.getAddress().getPort();
			http.createContext("/", ex -> {
				// The body is read in full before replying and stored as ISO-8859-1, which maps
				// each byte to one char, so encoded or raw UTF-8 bytes stay exactly as sent.
				byte[] in = ex.getRequestBody().readAllBytes();
				String path = ex.getRequestURI().getPath();
				seen.add(new String[] { ex.getRequestMethod(), ex.getRequestURI().toString(),
						ex.getRequestHeaders().getFirst("Content-Type"), new String(in, StandardCharsets.ISO_8859_1),
						ex.getRequestHeaders().getFirst("User-Agent"), ex.getRequestHeaders().getFirst("X-Token") });
				// Only /fail skips reply; every other path, /moved included, answers with reply's
				// bytes.
				byte[] out = path.equals("/fail") ? "bad".getBytes() : reply.apply(in);
				if (path.endsWith("/cookies")) {
					ex.getResponseHeaders().add("Set-Cookie", "a=1");
					ex.getResponseHeaders().add("Set-Cookie", "b=2");
				}
				if (path.equals("/moved")) {
					ex.getResponseHeaders().add("Location", base + "/target");
				}
				// Status by path: /moved 302, /fail 500, any other 200; the body length is passed
				// as a fixed content length.
				ex.sendResponseHeaders(path.equals("/moved") ? 302 : path.equals("/fail") ? 500 : 200, out.length);
				ex.getResponseBody().write(out);
				ex.close();
			});
			http.start();
		}

		public void stop() {
			// A delay of 0 closes the server without waiting for exchanges still in progress.
			http.stop(0);
		}

		/** Runs the main looper until done, at most 15 s. */
		public static void idleUntil(BooleanSupplier done) throws InterruptedException {
			// Each round runs the main looper's queued tasks, then sleeps 10 ms so the request
			// threads can progress.
			long end = System.currentTimeMillis() + 15000;
			while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// Checked once more after the loop so a timeout fails with a message instead of
			// returning quietly.
			assertTrue("no answer in time", done.getAsBoolean());
		}
	}

	private Server server;

	@Before
	public void startServer() throws Exception {
		server = new Server(in -> "ok".getBytes());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * done is kept apart from result because the callback can pass null, as the unreachable-port
	 * case asserts.
	 */
	private static NetResult request(HttpTask task) throws InterruptedException {
		NetResult[] result = new NetResult[1];
		boolean[] done = new boolean[1];
		task.request(r -> {
			result[0] = r;
			done[0] = true;
		});
		Server.idleUntil(() -> done[0]);
		return result[0];
	}

	/**
	 * pairs is read two at a time as name then value, so an odd count throws
	 * ArrayIndexOutOfBoundsException on its last name.
	 */
	private HttpTask task(String path, String... pairs) {
		PostParams pp = PostParams.create();
		for (int i = 0; i < pairs.length; i += 2) {
			pp.addParams(pairs[i], pairs[i + 1]);
		}
		return new HttpTask(RuntimeEnvironment.getApplication(), server.base + path, pp.getParams());
	}

	private String[] last() {
		// Throws if nothing has been recorded yet.
		return server.seen.get(server.seen.size() - 1);
	}

	@Test
	public void withoutParamsItGetsFollowsRedirectsPostsABarQueryAndReportsFailures() throws Exception {
		// The 302 from /moved is followed to /target, so two requests are recorded and the result
		// is the second one's.
		NetResult r = request(task("/moved"));
		assertEquals(200, r.getCode());
		assertEquals("ok", r.getStringData());
		assertEquals("GET /moved", server.seen.get(0)[0] + " " + server.seen.get(0)[1]);
		assertEquals("GET /target", last()[0] + " " + last()[1]);
		assertEquals("Mozilla/5.0 (Android; U; Android; en-US; rv:0.9.4)", last()[4]);

		// A task with no params sends its url query as a POST form body, with | encoded as %7C.
		assertEquals(200, request(task("/q?a=1|2&b=3")).getCode());
		assertEquals("POST /q a=1%7C2&b=3", last()[0] + " " + last()[1] + " " + last()[3]);

		r = request(task("/fail"));
		assertEquals(500, r.getCode());
		assertEquals("bad", r.getStringData());

		// The port is freed before use, so the connection is refused and request yields null.
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertNull(request(new HttpTask(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + closed + "/x")));

		// the cookies a response sets are all copied to the WebView's cookies
		request(task("/shop/cookies"));
		assertEquals("a=1; b=2", CookieManager.getInstance().getCookie(server.base + "/shop/"));
	}

	@Test
	public void theSynchronousClientGetsWithItsHeadsAndFetchesTheCookiesAsPairs() throws Exception {
		HttpClient client = new HttpClient();
		client.setRequestURL(server.base + "/shop/cookies");
		client.send("data=1");
		// This client joins cookies with ';' and no space, unlike the CookieManager string above.
		assertEquals("a=1;b=2", client.fetchCookie());

		client = new HttpClient();
		client.setRequestURL(server.base + "/q");
		client.setMethod("get");
		client.addHead("X-Token", "t9");
		client.send("a=1");
		// With method get the sent data goes into the query string, and the added head reaches the
		// server as X-Token.
		assertEquals("GET /q?a=1 t9", last()[0] + " " + last()[1] + " " + last()[5]);
	}

	@Test
	public void paramsArePostedAsAUtf8FormWithTheGivenHeads() throws Exception {
		// as Channel, DeviceInfoUpload and ServerBridge use it: params, no setPostXml
		assertEquals(200, request(task("/form", "a", "1", "b", "x y&é")).getCode());
		assertEquals("POST", last()[0]);
		// A space becomes +, & becomes %26 and é its UTF-8 bytes %C3%A9.
		assertEquals("a=1&b=x+y%26%C3%A9", last()[3]);
		assertTrue(last()[2].startsWith("application/x-www-form-urlencoded"));

		HttpTask t = task("/form", "a", "1");
		// Headers are given as name/value objects; with false as the first argument the params
		// still go as a form, now with X-Token set.
		t.setPostXml(false, "xml", JSONArray.parseArray("[{name:'X-Token',value:'t1'}]"), "");
		assertEquals(200, request(t).getCode());
		assertEquals("t1", last()[5]);
	}

	@Test
	public void extUrlsSendAFirstEosExtParamAsRawJson() throws Exception {
		// The url ends in .ext and eos-ext comes first, so its value alone is the body and the
		// other param is not sent.
		request(task("/svc.ext", "eos-ext", "{\"k\":\"v\"}", "other", "1"));
		assertEquals("{\"k\":\"v\"}", last()[3]);
		assertEquals("application/json;charset=UTF-8", last()[2]);

		// Without .ext the same kind of params fall back to an ordinary form.
		request(task("/svc.biz.mobile", "a", "1"));
		assertEquals("a=1", last()[3]);
	}

	@Test
	public void filesMakeAMultipartPostWithTheParamsAsTextParts() throws Exception {
		File file = File.createTempFile("upload", ".txt");
		java.nio.file.Files.write(file.toPath(), "file body".getBytes());
		HttpTask t = task("/upload", "a", "1");
		// Each entry names the part and gives a local path as its value; the part's filename is
		// that file's name.
		t.setFiles(JSONArray.parseArray("[{name:'doc',value:'" + file.getPath() + "'}]"));
		assertEquals(200, request(t).getCode());
		assertTrue(last()[2].startsWith("multipart/form-data"));
		String body = last()[3];
		// (?s) lets .* cross the CRLFs; each part's headers end in a blank line before its
		// content.
		assertTrue(body, body.matches("(?s).*name=\"a\".*\r\n\r\n1\r\n.*name=\"doc\"; filename=\"" + file.getName()
				+ "\".*\r\n\r\nfile body\r\n.*"));
		file.delete();
	}

	@Test
	public void postXmlSendsTheParamsAsXmlUnderTheRootWithThePrefix() throws Exception {
		HttpTask t = task("/x", "a", "1<2");
		// The prefix is written before the root element, and values are XML-escaped, so 1<2
		// becomes 1&lt;2.
		t.setPostXml(true, "req", new JSONArray(), "<?xml version=\"1.0\"?>");
		request(t);
		assertEquals("POST", last()[0]);
		assertTrue(last()[2].startsWith("text/xml"));
		assertEquals("<?xml version=\"1.0\"?><req><a>1&lt;2</a></req>", last()[3]);

		// With no params and an empty prefix the body is only the empty root element.
		t = task("/x");
		t.setPostXml(true, "req", new JSONArray(), "");
		request(t);
		assertEquals("POST <req></req>", last()[0] + " " + last()[3]);
	}
}
