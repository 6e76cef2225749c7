/*
 * Robolectric tests that install older app zips, then drive update checks, version and patch
 * updates and uninstalls from JavaScript pages opened with Client, while a BackEndServer rule
 * serves a client package, app zips and patch zips. The zip helper writes each package with its
 * config first, and page reports whether a source file exists in an installed app. Results come
 * back through context values set by page callbacks and are checked together with the installed
 * config versions and the files on disk.
 */
package com.peldelia.emp.client.application.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peldelia.emp.client.application.init.InitHandler;
import com.peldelia.emp.client.application.update.installer.AppInstallManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** App install, update checks, version and patch update, uninstall, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateJobsTest {

	/**
	 * JUnit creates a fresh instance for each test method, so each test gets its own server;
	 * scripts reach it through backEnd.point() and packages are placed with backEnd.file and
	 * write.
	 */
	@Rule
	public BackEndServer backEnd = new BackEndServer();

	/** An app zip: config/appConfig.xml, then the given path/text pairs. */
	static File zip(File file, String appId, String version, String patch, String lowest, String... files) throws Exception {
		// FileOutputStream does not create missing folders, so the parents are made first.
		file.getParentFile().mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			// The config entry always comes first and sets appName equal to appId; updateTime,
			// patchUpdateTime, debugTime and icon are left empty and theme is default.
			zip.putNextEntry(new ZipEntry("config/appConfig.xml"));
			zip.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><config><appId>" + appId + "</appId><appName>" + appId
					+ "</appName><appVersion>" + version + "</appVersion><patchVersion>" + patch + "</patchVersion>"
					+ "<updateTime></updateTime><patchUpdateTime></patchUpdateTime><debugTime></debugTime><theme>default</theme>"
					+ "<icon></icon><clientLowestVersion>" + lowest + "</clientLowestVersion></config>").getBytes(StandardCharsets.UTF_8));
			// files must come as path, text pairs; each pair becomes one entry, so an odd count
			// would make files[i + 1] run past the end.
			for (int i = 0; i < files.length; i += 2) {
				zip.putNextEntry(new ZipEntry(files[i]));
				zip.write(files[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	static String page(String appId, String name) {
		// Gives back the name itself when the file exists and "-" otherwise, so a failed
		// assertEquals shows which page was missing.
		return new File(ResourceManager.getInstAppDir() + appId + "/src/" + name).isFile() ? name : "-";
	}

	@Test
	public void appsAreInstalledCheckedUpdatedPatchedAndUninstalledFromAPage() throws Exception {
		String packages = ResourceManager.getInstallRootPath();
		// installed: news 1.0 and shop 1.0; the server has news 2.0 for clients from 9.0 only, shop 1.1 and its patch 1
		backEnd.write("client/android-1.1.apk", "client package");
		zip(backEnd.file("apps/news_2.0.zip"), "news", "2.0", "0", "9.0", "src/_emp__index.js", "// news 2");
		zip(backEnd.file("apps/shop_1.1.zip"), "shop", "1.1", "0", "1.0", "src/_emp__index.js", "// shop 1.1",
				"src/_emp__cart.js", "// cart");
		zip(backEnd.file("patches/shop_1.1_1.zip"), "shop", "1.1", "1", "1.0", "src/_emp__index.js", "// shop 1.1 patched");
		Client client = Client.open(backEnd.point() + "Emp.page = new Emp.Page({}); Emp.page.render(); var n = 0;"
				+ "var init = new Emp.Init({onSuccess: function () { empBridge.setContextValue('up.updated', String(++n)); },"
				+ " onSuccessHasUpdate: function (has, list) { empBridge.setContextValue('up.hasApp', has + ':' + list.length + ':' + list[0].appId); },"
				+ " onSuccessHasUpdateClient: function (has, list) { empBridge.setContextValue('up.hasClient', has + ':' + list[0].version); }});");
		zip(new File(packages + "packages/shop.zip"), "shop", "1.0", "0", "", "src/_emp__index.js", "// shop 1.0");
		zip(new File(packages + "packages/news.zip"), "news", "1.0", "0", "", "src/_emp__index.js", "// news 1.0");
		client.js("empBridge.setContextValue('up.installed', init.install('file://packages/shop.zip') + init.install('file://packages/news.zip')"
				+ " + init.install('file://packages/none.zip'));");
		// The three results are concatenated: true for each package written above, false for
		// none.zip, which was never written.
		assertEquals("truetruefalse", Client.value("up.installed"));
		assertEquals("1.0", ConfigManager.getAppConfig("shop").getAppVersion());

		client.js("init.hasUpdatableApp(); init.hasUpdatableClient();");
		// An update exists, the list holds two entries and news is the first, even though news 2.0
		// asks for client 9.0 or later.
		assertEquals("true:2:news", client.await("up.hasApp", 10000));
		// The server's client 1.1 is offered as newer than this client.
		assertEquals("true:1.1", client.await("up.hasClient", 10000));

		// the version, then the patch: news needs a newer client and is passed over
		client.js("init.appUpdate();");
		// onSuccess raises n once per completed update, so "2" means shop's version update and
		// then its patch both finished.
		client.until(() -> "2".equals(Client.value("up.updated")), 20000);
		assertEquals("2", Client.value("up.updated"));
		assertEquals("1.1", ConfigManager.getAppConfig("shop").getAppVersion());
		// _emp__cart.js is only in the 1.1 zip, so finding it shows the version zip was unpacked,
		// while the index text shows the patch was laid over it.
		assertEquals("_emp__cart.js", page("shop", "_emp__cart.js"));
		assertEquals("// shop 1.1 patched", new String(Files.readAllBytes(
				new File(ResourceManager.getInstAppDir() + "shop/src/_emp__index.js").toPath()), StandardCharsets.UTF_8));
		// news stays at 1.0 because its 2.0 zip requires client 9.0.
		assertEquals("1.0", ConfigManager.getAppConfig("news").getAppVersion());

		// news is removed, but '../config' points outside the apps folder and returns false.
		client.js("empBridge.setContextValue('up.removed', init.uninstall('news') + init.uninstall('../config'));");
		assertEquals("truefalse", Client.value("up.removed"));
		assertFalse(new File(ResourceManager.getInstAppDir() + "news").exists());
		// clientConfig.xml under the install root survives the refused uninstall.
		assertTrue(new File(ResourceManager.getInstallRootPath() + "config/clientConfig.xml").isFile());
	}

	@Test
	public void versionsCompareByTheirNumbers() throws Exception {
		// client 1.10.2: the server's client 1.9 is older, and shop 1.1 for clients from 1.9 on is taken
		backEnd.write("client/android-1.9.apk", "client package");
		zip(backEnd.file("apps/shop_1.1.zip"), "shop", "1.1", "0", "1.9", "src/_emp__index.js", "// shop 1.1");
		// The client version is set to 1.10.2 before the page runs, so comparing by number gives
		// 10 > 9 in the second part, where comparing as text would rank "1.10.2" below "1.9".
		Client client = Client.open(backEnd.point() + "empBridge.saveClientConfig('{\"clientversion\":\"1.10.2\"}');"
				+ "Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "var init = new Emp.Init({onSuccess: function () { empBridge.setContextValue('v.updated', 'yes'); },"
				+ " onSuccessHasUpdateClient: function (has, list) { empBridge.setContextValue('v.hasClient', has + ':' + list[0].version); }});");
		// The older shop is installed from Java, without a page call.
		assertTrue(AppInstallManager.installApp(zip(new File(ResourceManager.getInstallRootPath() + "packages/shop.zip"),
				"shop", "1.0", "0", "", "src/_emp__index.js", "// shop 1.0").getPath()));
		client.js("init.hasUpdatableClient(); init.appUpdate();");
		// The 1.9 client is listed but is not newer than 1.10.2, so has is false.
		assertEquals("false:1.9", client.await("v.hasClient", 10000));
		// shop 1.1 needs client 1.9 or later, which 1.10.2 meets, so the update runs.
		assertEquals("yes", client.await("v.updated", 20000));
		assertEquals("1.1", ConfigManager.getAppConfig("shop").getAppVersion());
	}

	@Test
	public void theStartupChainShakesListsAndUpdatesThroughTheDownloadServiceThenAjaxUsesItsChannel() throws Exception {
		zip(backEnd.file("apps/shop_1.1.zip"), "shop", "1.1", "0", "1.0", "src/_emp__index.js", "// shop 1.1",
				"src/_emp__cart.js", "// cart");
		zip(backEnd.file("patches/shop_1.1_1.zip"), "shop", "1.1", "1", "1.0", "src/_emp__index.js", "// shop 1.1 patched");
		Client client = Client.open(backEnd.point() + "Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "function ajax(key) { var a = new Emp.Ajax(); a.setAction('/trade/query.mobile');"
				+ " a.submit(function (d) { empBridge.setContextValue(key, 'ok:' + d); },"
				+ " function (code, msg) { empBridge.setContextValue(key, 'failure:' + code); }, {account: '6225'}); }");
		assertTrue(AppInstallManager.installApp(zip(new File(ResourceManager.getInstallRootPath() + "packages/shop.zip"),
				"shop", "1.0", "0", "", "src/_emp__index.js", "// shop 1.0").getPath()));

		// the self check lays the shipped template (and config) down again; the client is then pointed at the stand-in
		DownFileManagerBridge.setNULL();
		new InitHandler(client.page).startup();
		// The startup above lays the shipped config down again, so the script that addresses the
		// server must run once more.
		client.js(backEnd.point());
		File index = new File(ResourceManager.getInstAppDir() + "shop/src/_emp__index.js");
		// Polls for up to 400 rounds of 50 ms, about 20 s, until the index holds the patched text;
		// a missing file reads as empty, so the loop keeps waiting.
		for (int i = 0; i < 400 && !"// shop 1.1 patched".equals(index.isFile() ? new String(Files.readAllBytes(
				index.toPath()), StandardCharsets.UTF_8) : ""); i++) {
			client.run(50);
		}
		// Version and cart file are joined in one string so a failure shows both at once.
		assertEquals("1.1/_emp__cart.js", ConfigManager.getAppConfig("shop").getAppVersion() + "/" + page("shop", "_emp__cart.js"));
		assertEquals("// shop 1.1 patched", new String(Files.readAllBytes(index.toPath()), StandardCharsets.UTF_8));

		client.js("ajax('up.answer');");
		// assertTrue takes the awaited value as its message, so the wait happens first; the answer
		// must start with "ok:{", meaning the success callback got a body opening with a JSON
		// object, while a failure would store "failure:" plus its code.
		assertTrue(client.await("up.answer", 10000), Client.value("up.answer").startsWith("ok:{"));
	}
}
