/*
 * Runs the client against the test back end to check the device upload at start and serverBridge's
 * bindDevice, unbindDevice and checkInBlacklist. The upload is keyed by ANDROID_ID and guarded by
 * the isUpload flag in the uploadDeviceInfo preferences, while binding and the blacklist use the
 * telephony device id. Each bridge answer reaches the page as a boolean through backId, including
 * when the server cannot be reached.
 */
package com.peldelia.emp.client.core.component.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.start.BackEndServer;
import com.peldelia.emp.client.start.Client;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device info upload at start (once only), then serverBridge bind, unbind and blacklist check. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

	@Rule
	public BackEndServer backEnd = new BackEndServer();

	@Test
	public void theDeviceIsUploadedOnceThenBoundUnboundAndCheckedAgainstTheBlacklist() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID becomes the key of the uploaded device record; the device id set below
		// keys the bindings and is matched against blacklist lines.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		Client client = Client.open(backEnd.point() + "Emp.page = new Emp.Page({}); Emp.page.render();");
		// the first start sent it to the shipped address; the next start sends it to the stand-in, the one after not
		app.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE).edit().putBoolean("isUpload", false).commit();
		client.startAgain();
		client.until(() -> backEnd.server.devices.devices.containsKey("a1b2c3d4e5"), 10000);
		JSONObject device = backEnd.server.devices.devices.get("a1b2c3d4e5");
		assertEquals("android/1.0/robolectric", device.getString("os") + "/" + device.getString("clientVersion") + "/"
				+ device.getString("model"));
		client.run(500);
		assertTrue(app.getSharedPreferences("uploadDeviceInfo", Context.MODE_PRIVATE).getBoolean("isUpload", false));
		client.startAgain();
		client.run(1000);
		// uploads is still 1 after the last restart, so a true isUpload skips the upload.
		assertEquals(1, backEnd.server.devices.devices.get("a1b2c3d4e5").getIntValue("uploads"));

		client.js("function call(method, key) { Emp.bridge('serverBridge', method, {userId: 'u7',"
				+ " backId: function (ok) { empBridge.setContextValue(key, String(ok)); }}); }"
				+ "call('bindDevice', 'dv.bound');");
		assertEquals("true", client.await("dv.bound", 10000));
		assertTrue(backEnd.server.devices.bindings.get("861234567890123").contains("u7"));
		client.js("call('unbindDevice', 'dv.unbound'); call('checkInBlacklist', 'dv.listed');");
		assertEquals("true", client.await("dv.unbound", 10000));
		assertEquals("false", client.await("dv.listed", 10000));
		// Once the device id is a line of blacklist.txt, checkInBlacklist answers true and
		// bindDevice is refused with false.
		backEnd.write("blacklist.txt", "861234567890123\n");
		client.js("call('checkInBlacklist', 'dv.listed2'); call('bindDevice', 'dv.bound2');");
		assertEquals("true", client.await("dv.listed2", 10000));
		assertEquals("false", client.await("dv.bound2", 10000));

		int closed; // the server out of reach: the page still gets its answer
		// Port 0 asks the system for a free port, and closing the socket at once leaves a port on
		// which nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// appServerPort is changed in the saved client config, and the failed connection still
		// calls backId with false.
		client.js("empBridge.saveClientConfig('{\"appServerPort\":\"" + closed + "\"}'); call('bindDevice', 'dv.bound3');");
		assertEquals("false", client.await("dv.bound3", 10000));
	}
}
