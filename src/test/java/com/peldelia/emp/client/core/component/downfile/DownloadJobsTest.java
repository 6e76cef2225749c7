/*
 * Downloads files from the test back end through Emp.DownLoadTask and the donwFileBridge and
 * EmpBridge calls, with the server's rate turned down so that stops and restarts land partway
 * through a file. The first test stops a download, restarts it, checks the task lists and deletes
 * it; the second covers failing tasks and refused starts. tasks() reads a bridge list by writing
 * its JSON reply into a context value, and waitFor polls the local file's length.
 */
package com.peldelia.emp.client.core.component.downfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;
import com.peldelia.emp.client.start.Launch;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Downloads through DownFileService from a page: DownLoadTask, the task lists, EmpBridge pause/restart/delete. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	@Rule
	public BackEndServer backEnd = new BackEndServer();

	@Before
	public void newProcess() {
		// the manager is a static singleton bound to the first activity that asked, as in one process of the client
		DownFileManagerBridge.setNULL();
	}

	static JSONArray tasks(Client client, String method, String key) {
		// Only getTask takes a path, the page variable local; the other list methods get null. The
		// array is in the reply's data field.
		client.js("empBridge.setContextValue('" + key + "', JSON.stringify(Emp.bridge('donwFileBridge', '" + method + "',"
				+ (method.equals("getTask") ? " {path: local}" : " null") + ")));");
		return JSONArray.parseArray(JSONObject.parseObject(Client.value(key)).getString("data"));
	}

	static void waitFor(Client client, File file, long length) throws InterruptedException {
		// A file's length grows as bytes arrive, so no callback is needed, and a file that does
		// not exist yet has length 0.
		client.until(() -> file.length() >= length, 15000);
	}

	@Test
	public void aDownloadStopsRestartsWhereItStoppedAndIsListedPausedAndDeleted() throws Exception {
		// 200 KiB of seeded random bytes, so the final byte comparison catches any range that is
		// skipped or written twice.
		byte[] data = new byte[200 * 1024];
		new Random(7).nextBytes(data);
		Files.write(backEnd.file("files/big.bin").toPath(), data);
		// The rate limit keeps the transfer slow enough to stop it partway.
		backEnd.server.apps.rate = 100 * 1024;
		String url = backEnd.server.url() + "/files/files/big.bin";
		Client client = Client.open(backEnd.point() + "Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "var task = new Emp.DownLoadTask({remoteUrl: '" + url + "', localPath: 'big.bin',"
				+ " onSuccess: function (name) { empBridge.setContextValue('dl.done', name); },"
				+ " onFailure: function (msg, code) { empBridge.setContextValue('dl.failed', code + ':' + msg); },"
				+ " loading: function (current, total) { empBridge.setContextValue('dl.progress', current + '/' + total); }});"
				+ "var local = '" + ResourceManager.getDownLoadDir() + "big.bin';");
		File big = new File(ResourceManager.getDownLoadDir() + "big.bin");

		client.js("task.start();");
		// progress reads current/total; total must be the full size while current is still short
		// of it.
		String[] progress = client.await("dl.progress", 10000).split("/");
		assertEquals(String.valueOf(data.length), progress[1]);
		assertTrue(Integer.parseInt(progress[0]) < data.length);
		client.js("task.stop(local);");
		// The length is read twice 500 ms apart, and equal values show that no bytes arrived after
		// the stop.
		client.run(500);
		long stopped = big.length();
		client.run(500);
		assertEquals(stopped, big.length());
		JSONObject row = tasks(client, "getTask", "dl.task").getJSONObject(0);
		// A stopped task is listed with status 0, its remote url, and a size below totalSize.
		assertEquals("0/" + url, row.getString("status") + "/" + row.getString("remoteUrl"));
		assertTrue(row.getIntValue("size") < row.getIntValue("totalSize"));

		client.js("task.reStart(JSON.stringify({localPath: local}));"); // the task's own remoteUrl
		assertEquals("big.bin", client.await("dl.done", 20000));
		assertArrayEquals(data, Files.readAllBytes(big.toPath()));
		// The finished task stays in the system list and is absent from the user list.
		assertEquals(1, tasks(client, "getSystemTaskList", "dl.system").size());
		assertEquals(0, tasks(client, "getUserTaskList", "dl.user").size());

		// EmpBridge: a download restarted into a path of the page's choosing, paused, restarted, deleted
		File mine = new File(ResourceManager.getInstallRootPath() + "mine.bin");
		String path = "'" + mine.getAbsolutePath() + "'";
		// reStartDownFile takes the url and an absolute path outside the download folder, here
		// under the install root.
		client.js("empBridge.reStartDownFile('" + url + "', " + path + ");");
		waitFor(client, mine, 1);
		client.js("empBridge.pauseDownFile(" + path + ");");
		client.run(500);
		long paused = mine.length();
		client.run(500);
		// paused must be partial and unchanged after another 500 ms.
		assertTrue(paused > 0 && paused < data.length && paused == mine.length());
		client.js("empBridge.reStartDownFile('" + url + "', " + path + ");");
		waitFor(client, mine, data.length);
		assertArrayEquals(data, Files.readAllBytes(mine.toPath()));
		// Deleting through EmpBridge and through donwFileBridge removes both files and leaves no
		// task in any list.
		client.js("empBridge.deleteDownFile(" + path + ");"
				+ "empBridge.setContextValue('dl.deleted', JSON.stringify(Emp.bridge('donwFileBridge', 'deleteDownFile', {path: local})));");
		assertFalse(mine.exists() || big.exists());
		assertEquals(0, tasks(client, "getAllTaskList", "dl.all").size());
	}

	@Test
	public void aMissingFileOrUrlFailsTheTaskAndAStartOfAFileStillDownloadingIsRefused() throws Exception {
		// 100 KiB of zeros at a lower rate, so the first slow.bin download is still running when
		// the second starts.
		Files.write(backEnd.file("files/slow.bin").toPath(), new byte[100 * 1024]);
		backEnd.server.apps.rate = 50 * 1024;
		String files = backEnd.server.url() + "/files/files/";
		Client client = Client.open(backEnd.point() + "Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "function task(key, url, local) { return new Emp.DownLoadTask({remoteUrl: url, localPath: local,"
				+ " onFailure: function (msg, code) { empBridge.setContextValue(key, code + ':' + msg); }}); }");
		client.js("task('dl.missing', '" + files + "none.bin', 'none.bin').start(); task('dl.nourl', '', 'x.bin').start();"
				+ "task('dl.first', '" + files + "slow.bin', 'slow.bin').start(); task('dl.second', '" + files + "slow.bin', 'slow.bin').start();");
		// A url the server does not have fails with code 105; an empty url fails at once with code
		// 0.
		assertTrue(client.await("dl.missing", 10000), Client.value("dl.missing").startsWith("105:"));
		assertEquals("0:url不能为空!", Client.value("dl.nourl"));
		// A second start on the same local path fails with code 100 and the full local path in its
		// message, while the first runs on and reports no failure.
		assertEquals("100:" + ResourceManager.getDownLoadDir() + "slow.bin正在下载...", Client.value("dl.second"));
		assertEquals("", Client.value("dl.first"));

		// a start that reaches the service while the file still comes in is refused and keeps the file; a service that
		// ends stops its downloads
		backEnd.server.apps.rate = 20 * 1024;
		// The still lower rate set just above keeps again.bin arriving through both refused
		// starts.
		File again = new File(ResourceManager.getDownLoadDir() + "again.bin"), last = new File(ResourceManager.getDownLoadDir() + "last.bin");
		client.js("var again = task('dl.again', '" + files + "slow.bin', 'again.bin'); again.start();");
		waitFor(client, again, 1);
		// A reStart and a fresh task on again.bin are both refused with the same code 100 message,
		// and the first download still completes to the full 100 KiB.
		client.js("again.reStart(JSON.stringify({localPath: 'again.bin'}));");
		assertEquals("100:正在下载，不能重复下载", client.await("dl.again", 5000));
		client.js("task('dl.third', '" + files + "slow.bin', 'again.bin').start();");
		assertEquals("100:正在下载，不能重复下载", client.await("dl.third", 5000));
		waitFor(client, again, 100 * 1024);
		assertEquals(100 * 1024, again.length());
		client.js("task('dl.last', '" + files + "slow.bin', 'last.bin').start();");
		waitFor(client, last, 1);
		Launch.service(DownFileService.class).destroy();
		// The result of until is not checked here, so the wait simply runs its full course when
		// the file never completes.
		client.until(() -> last.length() == 100 * 1024, 6000); // as long as the whole file takes
		client.run(200); // and its last callbacks
		assertTrue(last.length() < 100 * 1024);
	}
}
