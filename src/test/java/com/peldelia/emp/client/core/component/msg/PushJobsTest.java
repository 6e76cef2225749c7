/*
 * Runs the push path end to end in Robolectric: an MQTT broker inside the test back end,
 * PushService connecting to it with the notify token tok1, and messages published to topic tok1
 * reaching the page and the notification manager. open() starts the broker, clears context values
 * left by an earlier test, and opens a client whose config points at the broker. push() waits
 * until the service is connected and subscribed before returning its controller, so tests call it
 * before publishing. M gives pages call() for MsgModel server calls that answer through events,
 * q() for local calls that return at once, and an onMsgReceive that counts messages. BackService's
 * background timeout and TestSQLiteActivity are tested as well.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.TestSQLiteActivity;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;
import com.peldelia.emp.client.start.Launch;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The push service, messages from the broker, MsgModel, MessageActivity, BackService, TestSQLiteActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	@Rule
	public BackEndServer backEnd = new BackEndServer();

	/**
	 * call tags each request with id k and listens on k+'onSuccess' and k+'onFailure', so both
	 * outcomes land under the same key; got numbers the messages, so msg reads like 1:news:{...}.
	 */
	static final String M = "var M = 'com.peldelia.emp.client.core.component.msg.MsgModel';"
			// call: a server call whose onSuccess/onFailure land in key; q: a local call's result in key
			+ "function put(k) { return function () { empBridge.setContextValue(k, JSON.stringify([].slice.call(arguments))); }; }"
			+ "function call(m, v, k) { v.id = k; Emp.on(k + 'onSuccess', put(k)); Emp.on(k + 'onFailure', put(k));"
			+ " Emp.msgMethod(M, m, v); }"
			+ "function q(m, v, k) { empBridge.setContextValue(k, JSON.stringify(v ? Emp.msgMethod(M, m, v) : Emp.msgMethod(M, m))); }"
			+ "var got = 0; Emp.page = new Emp.Page({onMsgReceive: function (t, a) {"
			+ " empBridge.setContextValue('msg', (++got) + ':' + t + ':' + a); }}); Emp.page.render();";

	final Application app = RuntimeEnvironment.getApplication();

	/** The started client, on the stand-in server and its broker, with token tok1. */
	Client open(String script) throws Exception {
		// The broker is started before the client, so its port can go into the saved config below.
		backEnd.server.push.start(0);
		for (String key : "started msg reg sub list all2 uns opened back".split(" ")) {
			ContextManager.getAppContext(Client.APP).remove(key); // values a page set live as long as the process
		}
		// saveClientConfig runs first in the page script, ahead of M and the test's script, so the
		// push service started later reads this token, address and port.
		return Client.open(backEnd.point() + "empBridge.saveClientConfig('{\"notifyToken\":\"tok1\","
				+ "\"messageServerAddress\":\"127.0.0.1\",\"messageServerPort\":\"" + backEnd.server.push.mqttPort() + "\"}');"
				+ M + script);
	}

	/** The PushService the client started (run by the harness), once on the broker as client tok1 on topic tok1. */
	ServiceController<? extends Service> push(Client client) throws Exception {
		// clients() lists connected client ids and subscriptions holds client-and-topic pairs,
		// hence the key "tok1 tok1".
		until(client, () -> backEnd.server.push.clients().contains("tok1") && backEnd.server.push.subscriptions.contains("tok1 tok1"));
		// Launch.service returns the controller of the service instance that the client started.
		return Launch.service(PushService.class);
	}

	static void until(Client client, BooleanSupplier done) throws InterruptedException {
		// until alone returns false on timeout, and assertTrue turns that timeout into a failure.
		assertTrue(client.until(done, 10000));
	}

	List<Notification> notes() {
		// All notifications posted so far, read from the NotificationManager shadow.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void startMsgServiceAndBootStartThePushServiceOnTheBroker() throws Exception {
		Client client = open("new Emp.Init({onSuccess: put('started')}).startMsgService();");
		// startMsgService calls onSuccess with no arguments.
		assertEquals("[]", client.await("started", 5000));
		push(client);
		// boot: a new process, the client config not read yet, no push token set, a device without a phone (no device id)
		ConfigManager.getClientConfig().setNotifyToken("");
		ConfigManager.saveClientConfig(ConfigManager.getClientConfig());
		Field config = ConfigManager.class.getDeclaredField("clientConfig");
		config.setAccessible(true);
		config.set(null, null);
		// Clearing subscriptions makes push() below wait for a fresh subscription after boot.
		backEnd.server.push.subscriptions.clear();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		client.run(100);
		List<Intent> started = shadowOf(app).getAllStartedServices();
		// BOOT_COMPLETED makes the client start PushService again, as its latest started service.
		assertEquals(PushService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
		// push() finds client tok1 subscribed to tok1 again, and the service is then destroyed to
		// close its connection.
		push(client).destroy();
	}

	@Test
	public void aPublishedMessageReachesThePageAndIsNotified() throws Exception {
		Client client = open("new Emp.Init({}).startMsgService();");
		ServiceController<? extends Service> service = push(client);
		// the network changes (as the sticky broadcast each registration gets): the connection stays
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)));
		client.run(100);
		// The arguments are topic, type, title and body: the page gets the type and a JSON object
		// holding the body, and the notification shows the title.
		backEnd.server.push.publish("tok1", "news", "hello", "the body");
		String msg = client.await("msg", 5000);
		assertTrue(msg, msg.startsWith("1:news:{") && msg.contains("\"body\":\"the body\""));
		// the notification and then the badge count are set on the MQTT client's thread
		until(client, () -> notes().size() == 1 && app.getSharedPreferences("badge", 0).getInt("count", 0) == 1);
		assertEquals("hello", shadowOf(notes().get(0)).getContentText());
		service.destroy();
	}

	@Test
	public void msgModelCallsTheServerAndKeepsTheStore() throws Exception {
		Client client = open("call('register', {}, 'reg'); call('subscribe', {topic: 'sports'}, 'sub');");
		// The reply is JSON escaped inside the array that put() writes, hence the backslash before
		// the quote in the match.
		assertTrue(client.await("reg", 5000).contains("success\\\":true"));
		assertTrue(client.await("sub", 5000).contains("success\\\":true"));
		assertTrue(backEnd.server.push.tokens.contains("tok1"));
		// subscribe records topic sports for tok1 on the server.
		assertEquals(Collections.singleton("sports"), backEnd.server.push.topics.get("tok1"));
		backEnd.server.push.publish("sports", "score", "goal", "1:0");
		backEnd.server.push.publish("tok1", "news", "hi", "text");
		client.js("call('getNewMessageList', {}, 'list');");
		// The first argument of getNewMessageList is itself a JSON array string with one entry per
		// published message: one to sports and one to tok1.
		assertEquals(2, JSONArray.parseArray(JSONArray.parseArray(client.await("list", 5000)).getString(0)).size());
		// The two stored messages got seqIds 1 and 2 in publish order, and getSeqId returns 2.
		assertEquals("2", MsgUtil.getSeqId());
		client.js("q('queryAllMsg', null, 'all'); q('queryByType', {type: 'score'}, 'type'); q('queryBySeqId', {seqId: '2'}, 'seq');"
				+ "q('deleteMsg', {seqId: '1'}, 'del'); q('queryAllMsg', null, 'left');"
				+ "call('unSubscribe', {topic: 'sports'}, 'uns'); call('unSubscribeAll', {}, 'all2');");
		// queryAllMsg returns the messages in publish order: the sports score first, then the tok1
		// text.
		JSONArray all = JSONArray.parseArray(Client.value("all"));
		assertEquals("1:0", all.getJSONObject(0).getString("msg"));
		assertEquals("text", all.getJSONObject(1).getString("msg"));
		// queryByType score returns msgId 1, and seqId 2 is the news message.
		assertEquals("1", JSONArray.parseArray(Client.value("type")).getJSONObject(0).getString("msgId"));
		assertEquals("news", JSONArray.parseArray(Client.value("seq")).getJSONObject(0).getString("type"));
		// deleteMsg returns the number of rows deleted, and one message is left.
		assertEquals("1", Client.value("del"));
		assertEquals(1, JSONArray.parseArray(Client.value("left")).size());
		client.await("all2", 5000);
		assertTrue(client.await("uns", 5000).contains("success\\\":true"));
		// After unSubscribe and unSubscribeAll, the server keeps no topics for tok1.
		assertNull(backEnd.server.push.topics.get("tok1"));
		// Message configs are keyed by appId and msgType; url and notifyType come back as stored,
		// and deleting one returns 1.
		client.js("q('insertMsgConfg', {appId: 'demo', msgType: 'news', url: '/a.html', notifyType: '3'}, 'ins');"
				+ "q('findAllMsgConfig', {appId: 'demo'}, 'cfg'); q('deleteOneMsgConfig', {appId: 'demo', msgType: 'news'}, 'gone');");
		JSONObject cfg = JSONArray.parseArray(Client.value("cfg")).getJSONObject(0);
		assertEquals("/a.html", cfg.getString("url"));
		assertEquals("3", cfg.getString("notifyType"));
		assertEquals("1", Client.value("gone"));
	}

	@Test
	public void aNotificationOpensMessageActivityOnThePageTheMessageNames() throws Exception {
		Client client = open("new Emp.Init({}).startMsgService();");
		String page = Client.write("Emp.page = new Emp.Page({onLoad: function (p) { empBridge.setContextValue('opened', JSON.parse(p).msgType); },"
				+ " onBack: function (p) { empBridge.setContextValue('back', p.msgType); }}); Emp.page.render();");
		// bill names the written page; note has an empty url, which the last part of the test
		// opens at the entry page.
		client.js("q('insertMsgConfg', {appId: 'demo', msgType: 'bill', url: '" + page + "', notifyType: '1'}, 'ins');"
				+ "q('insertMsgConfg', {appId: 'demo', msgType: 'note', url: '', notifyType: '1'}, 'ins');");
		ServiceController<? extends Service> service = push(client);
		backEnd.server.push.publish("tok1", "bill", "pay", "due");
		until(client, () -> notes().size() == 1);
		// The saved intent inside the content intent shows which activity a tap opens.
		Intent open = shadowOf(notes().get(0).contentIntent).getSavedIntent();
		assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
		notes().get(0).contentIntent.send();
		assertEquals("bill", client.await("opened", 10000));
		// The opened page's jsUrl is the written page's path with each slash turned into /_emp__
		// and .html into .js.
		assertTrue(client.page.getIntent().getStringExtra("jsUrl").endsWith(page.replace("/", "/_emp__").replace(".html", ".js")));
		// the message's page is on top: it gets the message through onBack
		backEnd.server.push.publish("tok1", "bill", "again", "due");
		until(client, () -> "again".equals(shadowOf(notes().get(0)).getContentText())); // opening reset the count
		// With the bill page on top, a tap delivers through onBack, whose argument is an object
		// rather than the string onLoad parses.
		notes().get(0).contentIntent.send();
		assertEquals("bill", client.await("back", 10000));
		// a message whose config names no page: the client opens at its entry page with it, as on a cold start
		backEnd.server.push.publish("tok1", "note", "no page", "due");
		until(client, () -> "no page".equals(shadowOf(notes().get(0)).getContentText()));
		notes().get(0).contentIntent.send();
		until(client, () -> client.page instanceof StartUpActivity);
		// The entry page gets the message in its jsonData extra.
		assertTrue(client.page.getIntent().getStringExtra("jsonData").contains("\"msgType\":\"note\""));
		service.destroy();
	}

	@Test
	public void backServiceRunsInTheBackgroundAndItsTimeoutLogsOut() throws Exception {
		Client client = Client.start();
		// The only process entry, for this package; its importance is changed in place to put the
		// client in the background or the foreground.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// Stopping the page while the process is cached makes the client start BackService.
		new Instrumentation().callActivityOnStop(client.page);
		client.run(50);
		ServiceController<? extends Service> service = Launch.service(BackService.class);
		assertNotNull(service);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		new Instrumentation().callActivityOnResume(client.page);
		// Resuming in the foreground stops BackService; the shadow records the stop without
		// destroying the service.
		assertEquals(BackService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy(); // as the platform does on that stop
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		new Instrumentation().callActivityOnStop(client.page);
		client.run(50);
		// task is read by reflection; it holds the countdown timer, and its run() is that timer's
		// tick.
		Field task = BackService.class.getDeclaredField("task");
		task.setAccessible(true);
		// stopped once more while in the background: the countdown starts again and the one before ends
		Object first = task.get(service.get());
		new Instrumentation().callActivityOnStop(client.page);
		client.run(50);
		// A cancelled java.util.Timer throws IllegalStateException on schedule, so a schedule that
		// succeeds means the first countdown is still live.
		Field timer = first.getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(first)).schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 3600000);
			fail("the first countdown still runs");
		} catch (IllegalStateException cancelled) {
		}

		// Every check passes except System.exit, which throws instead, so the test survives the
		// exit at logout and can see it happen.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		String ended = null;
		try {
			((Runnable) task.get(service.get())).run(); // the timer's tick, due 1 h after the start
			client.run(50);
		} catch (SecurityException e) {
			ended = e.getMessage();
		} finally {
			// The security manager and the background flag are reset in finally, so later tests
			// run normally whatever the tick threw.
			System.setSecurityManager(null);
			GlobalManager.isInBackground = false;
		}
		assertEquals("exit", ended);
		// The tick cleared the activity stack and the service stopped itself before the exit.
		assertTrue(((App) app).getStack().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void testSQLiteActivityShowsTheStudentRows() throws Exception {
		// The first four children of ll_main are the name, age and home inputs and the text view
		// that shows the table.
		ViewGroup main = Robolectric.buildActivity(TestSQLiteActivity.class).setup().get().findViewById(R.id.ll_main);
		TextView name = (TextView) main.getChildAt(0), age = (TextView) main.getChildAt(1), home = (TextView) main.getChildAt(2);
		TextView shown = (TextView) main.getChildAt(3);
		// Each row is split on single spaces, so the double space leaves the age empty, which is
		// stored and shown as 0.
		for (String row : "Li 20 Hubei,Wang  Hunan,Li 21 Anhui".split(",")) { // Wang's age left empty
			name.setText(row.split(" ")[0]);
			age.setText(row.split(" ")[1]);
			home.setText(row.split(" ")[2]);
			press(main, "添加");
		}
		String head = "数据库内容：\n姓名\t\t年龄\t\t籍贯\n";
		assertEquals(head + "Li\t\t20\t\tHubei\nWang\t\t0\t\tHunan\nLi\t\t21\t\tAnhui\n", shown.getText().toString());
		name.setText("Li");
		age.setText("30");
		home.setText("Hebei");
		// 修改 updates every row whose name matches, so both rows sharing the first name change.
		press(main, "修改");
		assertEquals(head + "Li\t\t30\t\tHebei\nWang\t\t0\t\tHunan\nLi\t\t30\t\tHebei\n", shown.getText().toString());
		name.setText("Wang");
		// 查询 fills the inputs from the row with the typed name.
		press(main, "查询");
		assertEquals("Wang 0 Hunan", name.getText() + " " + age.getText() + " " + home.getText());
		name.setText("Li");
		// 删除 removes every row with that name.
		press(main, "删除");
		assertEquals(head + "Wang\t\t0\t\tHunan\n", shown.getText().toString());
	}

	/** Taps the button of the screen that shows word. */
	static void press(ViewGroup main, String word) {
		// Only direct children of main are scanned, and the first Button whose text equals word is
		// clicked.
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof Button && ((Button) main.getChildAt(i)).getText().toString().equals(word)) {
				main.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("no button " + word);
	}

	@Test
	public void notificationsFollowTheNotifyTypeOfTheMessageConfig() throws Exception {
		Client client = open("new Emp.Init({}).startMsgService();");
		String jsUrl = client.page.getIntent().getStringExtra("jsUrl");
		// The current page's path is rebuilt by undoing the jsUrl rewrite, e.g. .../_emp__index.js
		// gives /index.html, so a config can name the page on top.
		String here = "/" + jsUrl.substring(jsUrl.lastIndexOf("_emp__") + 6).replace(".js", ".html");
		client.js("q('insertMsgConfg', {appId: 'demo', msgType: 'quiet', url: '/index.html', notifyType: '0'}, 'a');"
				+ "q('insertMsgConfg', {appId: 'demo', msgType: 'away', url: '/index.html', notifyType: '2'}, 'b');"
				+ "q('insertMsgConfg', {appId: 'demo', msgType: 'here2', url: '" + here + "', notifyType: '2'}, 'c');"
				+ "q('insertMsgConfg', {appId: 'demo', msgType: 'here1', url: '" + here + "', notifyType: '1'}, 'd');");
		ServiceController<? extends Service> service = push(client);
		// All four reach the page; with the page on top, quiet (0) and here2 (2, naming this page)
		// post nothing, while away (2, another page) and here1 (1, this page) notify.
		for (String type : new String[] {"quiet", "away", "here2", "here1"}) {
			backEnd.server.push.publish("tok1", type, type, "x");
		}
		until(client, () -> Client.value("msg").startsWith("4:"));
		((App) app).getStack().clear(); // no page on top
		// With no page on top, the notifyType 0 message now notifies, and so does a type with no
		// config.
		backEnd.server.push.publish("tok1", "quiet", "top", "x");
		backEnd.server.push.publish("tok1", "plain", "plain", "x"); // no config
		// The badge counts the four notifications.
		until(client, () -> notes().size() == 4 && Client.value("msg").startsWith("6:")
				&& app.getSharedPreferences("badge", 0).getInt("count", 0) == 4);
		service.destroy();
		String[] texts = {"away", "here1", "top", "plain"};
		for (int i = 0; i < 4; i++) {
			assertEquals(texts[i], shadowOf(notes().get(i)).getContentText());
			// Only the unconfigured plain message has no content intent.
			assertEquals(i < 3, notes().get(i).contentIntent != null);
		}
	}

	@Test
	public void aSecondStartLeavesOneConnectionWhichStopsWithTheService() throws Exception {
		Client client = open("var init = new Emp.Init({}); init.startMsgService();");
		ServiceController<? extends Service> service = push(client);
		// A second startMsgService while the first connection is up.
		client.js("init.startMsgService();");
		client.run(1000);
		backEnd.server.push.publish("tok1", "news", "a", "x");
		until(client, () -> Client.value("msg").startsWith("1:"));
		service.destroy();
		// Once the one service is destroyed the broker lists no clients, so no second connection
		// was left behind.
		until(client, () -> backEnd.server.push.clients().isEmpty());
		Field checks = PushService.class.getDeclaredField("scheduler"); // the reconnect checks end with it
		checks.setAccessible(true);
		// The reconnect executor is shut down together with the service.
		assertTrue(((ExecutorService) checks.get(service.get())).isShutdown());
	}
}
