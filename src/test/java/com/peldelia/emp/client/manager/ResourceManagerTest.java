/*
 * Checks how ResourceManager, once initialised with the package name, lays out the install tree
 * and turns page paths into script and asset paths.
 */
package com.peldelia.emp.client.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

	private String apps;

	@Before
	public void init() {
		// Init runs before each test, so every test sees the same apps directory.
		ResourceManager.init("com.obrora.xth");
		apps = ResourceManager.getInstAppDir();
	}

	@Test
	public void installTreeLiesUnderThePackage() {
		// The apps directory is the install root plus "apps/".
		assertEquals(ResourceManager.getInstallRootPath() + "apps/", apps);
		assertEquals(true, apps.endsWith("/com.obrora.xth/empInstallRoot/apps/"));
	}

	@Test
	public void pagePathsBecomeScriptPaths() {
		String src = ResourceManager.getResourcePathFromSrc("app1", "/pages/index.html");
		// An absolute page path is placed under the app's src directory.
		assertEquals(apps + "app1/src/pages/index.html", src);
		// The script name gets "_emp__" before it and ".js" in place of ".html".
		assertEquals(apps + "app1/src/pages/_emp__index.js", ResourceManager.convertHtmlFileName(src));
		// A path without a leading "/" comes back unchanged.
		assertEquals("relative.html", ResourceManager.getResourcePathFromSrc("app1", "relative.html"));
	}

	@Test
	public void installedPathsMapToTheAssetTemplate() {
		assertEquals("assets://systemTemplate/apps/app1/src/_emp__index.js",
				ResourceManager.convertToAssetPath(apps + "app1/src/_emp__index.js"));
	}
}
