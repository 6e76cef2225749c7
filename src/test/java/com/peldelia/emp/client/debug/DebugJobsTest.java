package com.peldelia.emp.client.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug services of a client started in debug mode: hot deployment, log upload of a JS error, JS debugger. */
@RunWith(RobolectricTestRunner.class)
public class DebugJobsTest {

	@Rule
	public BackEndServer backEnd = new BackEndServer();

	@Test
	public void aChangedPageIsHotDeployedAJsErrorIsLoggedToTheServerAndTheDebuggerAnswers() throws Exception {
		String page = "Emp.page = new Emp.Page({}); Emp.page.render(); empBridge.setContextValue('dbg.version', '";
		Client client = Client.start();
		String url = Client.write(page + "v1');");
		// The page script's name is the url without its leading '/', with .html changed to .js and
		// the '_emp__' prefix added.
		String name = "_emp__" + url.substring(1).replace(".html", ".js");
		backEnd.write("debug/demo/src/_emp__extra.js", "// extra");
		backEnd.server.debug.pollMillis = 300;
		// The debug settings are saved first, so the restart below reads them and starts the debug
		// services.
		client.js(backEnd.point() + "empBridge.saveClientConfig('{\"debugMode\":\"true\",\"jsDebugEnable\":\"true\",\"logLevel\":\"4\"}');");
		try {
			// started again in debug mode: the debug services start, and fetch the files changed on the debug server
			client.startAgain().goTo(url, null);
			assertEquals("v1", Client.value("dbg.version"));
			File extra = new File(ResourceManager.getInstAppDir() + "demo/src/_emp__extra.js");
			client.until(extra::isFile, 10000);
			assertTrue(extra.isFile() && GlobalManager.isConnectJSDebugServer);

			// the page changes on the debug server: pushed to the client, which shows it again
			Thread.sleep(1100);
			backEnd.write("debug/demo/src/" + name, page + "v2');");
			client.until(() -> "v2".equals(Client.value("dbg.version")), 15000);
			assertEquals("v2", Client.value("dbg.version"));

			client.js("noSuchFunction();");
			client.until(() -> new ArrayList<JSONObject>(backEnd.server.debug.logs).toString().contains("noSuchFunction"), 10000);
			String logged = new ArrayList<JSONObject>(backEnd.server.debug.logs).toString();
			assertTrue(logged, logged.contains("JS error") && logged.contains("noSuchFunction"));

			// with nothing left to send the log thread waits (under 0.1 s of CPU a second)
			ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread instanceof LogService) {
					long before = cpu.getThreadCpuTime(thread.getId());
					Thread.sleep(1000);
					// CPU time is in nanoseconds: 100000000 ns is 0.1 s, measured over one second
					// of sleep.
					assertTrue(cpu.getThreadCpuTime(thread.getId()) - before < 100000000L);
				}
			}
			client.js("empBridge.setContextValue('dbg.debugger', String(empBridge.debug('{\"COMMAND\":\"SETBREAKPOINT\",\"FILE\":\""
					+ name + "\",\"LINE\":1}')));");
			JSONObject answer = JSONObject.parseObject(Client.value("dbg.debugger"));
			assertEquals("OK[1]", answer.getString("STATUS") + answer.getJSONObject("BREAKPOINTS").getJSONArray(name));
			// The first command the debug server received did not ask for a new stack.
			assertEquals(false, backEnd.server.debug.commands.get(0).getBooleanValue("NEWSTACK"));

			// started once more: the debug services go on in one thread, the earlier one stops
			client.startAgain();
			// After a second restart exactly one DebugServices thread must remain.
			assertTrue(client.until(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof DebugServices).count() == 1, 10000));
			// with the debugger's server gone, a debug call answers (empty) instead of waiting on
			client.js("empBridge.saveClientConfig('{\"debugServerUrl\":\"127.0.0.1:1\"}');");
			client.goTo(Client.write("Emp.page = new Emp.Page({}); Emp.page.render();"), null);
			BaseActivity down = client.page;
			// The call runs on a daemon thread so that a hung call cannot keep the JVM alive.
			// get() bounds the wait to 10 s.
			FutureTask<org.json.JSONObject> call = new FutureTask<>(() -> down.debug("{\"COMMAND\":\"RESUME\"}"));
			Thread caller = new Thread(call);
			caller.setDaemon(true);
			caller.start();
			assertEquals("{}", call.get(10, TimeUnit.SECONDS).toString());
		} finally {
			// Runs even after a failed assertion, so the debug services do not leak into later
			// tests.
			DebugServices.disConnect();
		}
	}
}
