/*
 * Starts an in-memory Moquette broker on a free local port and publishes a retained QoS 1 JSON
 * message to the topic token1. It then points PushService at that broker through the msgInfo
 * shared preferences and creates the service. A receiver registered for the broadcast action
 * captures the intent, and the test idles the main looper until it arrives, then checks the type
 * and args extras. The preferences are committed before create(), so they are already in place
 * when the service starts. The finally block destroys the service if it was built and stops the
 * broker in every case.
 */
package com.peldelia.emp.client.core.component.msg;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.peldelia.emp.client.core.component.net.imple.NetRequestFormsTest.Server;

import io.moquette.broker.config.MemoryConfig;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** PushService's MqttCallback, through the IBM-to-Paho replacement, gets a message from an embedded broker. */
@RunWith(RobolectricTestRunner.class)
public class PushMqttTest {

	@Test
	public void aMessageOnTheTokenTopicIsBroadcastToTheApp() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so the broker
		// can bind that port itself.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "" + port);
		// No disk persistence and anonymous access, so nothing survives between runs and the Paho
		// clients need no credentials.
		p.setProperty("persistence_enabled", "false");
		p.setProperty("allow_anonymous", "true");
		io.moquette.broker.Server broker = new io.moquette.broker.Server();
		broker.startServer(new MemoryConfig(p));
		// Stays null until create() returns, so the finally block destroys only a service that was
		// actually built.
		ServiceController<PushService> service = null;
		try {
			// retained, so the service's subscription gets it whenever it is made
			MqttClient publisher = new MqttClient("tcp://127.0.0.1:" + port, "publisher", new MemoryPersistence());
			publisher.connect();
			// As the asserts below show, emp-type becomes the broadcast's type extra and the emp
			// object, as JSON text, its args extra.
			MqttMessage m = new MqttMessage(("{\"emp-type\":\"news\",\"emp\":{\"id\":7},"
					+ "\"aps\":{\"alert\":{\"body\":\"hello\"}}}").getBytes(StandardCharsets.UTF_8));
			m.setQos(1);
			m.setRetained(true);
			publisher.publish("token1", m);
			publisher.disconnect();
			publisher.close();

			Context app = RuntimeEnvironment.getApplication();
			app.getSharedPreferences("msgInfo", Context.MODE_PRIVATE).edit().putString("mqttHost", "127.0.0.1")
					.putString("mqttPort", "" + port).putString("tokenId", "token1").commit();
			// A one-element array so the anonymous receiver can hand the intent back to the test
			// method.
			Intent[] got = new Intent[1];
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					got[0] = intent;
				}
			}, new IntentFilter("com.peldelia.mobile.msg.broadcast"));
			service = Robolectric.buildService(PushService.class).create();
			// Fails the test if no broadcast has arrived after 15 s.
			Server.idleUntil(() -> got[0] != null);
			assertEquals("news", got[0].getStringExtra("type"));
			assertEquals("{\"id\":7}", got[0].getStringExtra("args"));
		} finally {
			if (service != null) {
				service.destroy();
			}
			broker.stopServer();
		}
	}
}
