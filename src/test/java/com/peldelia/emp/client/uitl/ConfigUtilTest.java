/*
 * Checks that ConfigUtil.parse fills a config object from the config root's child tags, one field
 * per tag named after it, and that a file that cannot be read fails with EmpException.
 */
package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

	private static InputStream xml(String body) {
		// Wraps the tags in an XML declaration and a config root, so each test gives only the
		// fields it checks.
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"utf-8\"?><config>" + body + "</config>").getBytes());
	}

	@Test
	public void clientConfigFieldsComeFromTheirTags() throws Exception {
		// The unknownTag has no matching field, yet parsing still succeeds; debugMode stays the
		// text "false", not a boolean.
		ClientConfig config = (ClientConfig) ConfigUtil.parse(xml("<entryAppId>app1</entryAppId>"
				+ "<entryPage>/index.html</entryPage><debugMode>false</debugMode><unknownTag>x</unknownTag>"), ClientConfig.class);
		assertEquals("app1", config.getEntryAppId());
		assertEquals("/index.html", config.getEntryPage());
		assertEquals("false", config.getDebugMode());
	}

	@Test
	public void appConfigFieldsComeFromTheirTags() throws Exception {
		AppConfig config = (AppConfig) ConfigUtil.parse(xml("<appId>app1</appId><appVersion>1.2</appVersion>"
				+ "<patchVersion>3</patchVersion><theme/>"), AppConfig.class);
		assertEquals("app1", config.getAppId());
		assertEquals("1.2", config.getAppVersion());
		assertEquals("3", config.getPatchVersion());
		// An empty tag gives an empty string, while a tag left out, such as icon, stays null.
		assertEquals("", config.getTheme());
		assertNull(config.getIcon());
	}

	@Test(expected = EmpException.class)
	public void aMissingFileFailsWithEmpException() {
		ConfigUtil.parse("/no/such/appConfig.xml", AppConfig.class);
	}
}
