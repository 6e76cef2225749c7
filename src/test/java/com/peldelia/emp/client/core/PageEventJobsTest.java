/*
 * Robolectric tests that device sensors, system broadcasts, the back key and the activity
 * lifecycle reach the matching handlers of a page, each of which records "fired" under its own
 * name, and that the UmsAgent log shows init, resume and pause for every page opened. The sensor,
 * broadcasts and process importance are set through Robolectric shadows, and Launch.controller
 * drives the lifecycle of the page already shown.
 */
package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import com.peldelia.emp.client.start.Client;
import com.peldelia.emp.client.start.Launch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

/** The page events the device and the platform's lifecycle fire, and the analytics every page reports. */
@RunWith(RobolectricTestRunner.class)
public class PageEventJobsTest {

	@Test
	public void shakeScreenUserPresentBackKeyAndBackgroundFireTheirPageEvents() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A default accelerometer is added so the page has a sensor to listen to and the events
		// below have a sensor to carry.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		StringBuilder page = new StringBuilder("function put(k) { return function () { empBridge.setContextValue(k, 'fired'); }; }"
				+ "Emp.page = new Emp.Page({");
		// One handler per event is appended, e.g. "onShake: put('onShake'), ", so each event fills
		// the context value of its own name.
		for (String event : new String[] {"Shake", "ScreenOn", "ScreenOff", "UserPresent", "PressBackKeySystem", "Background", "Forceground"}) {
			page.append("on").append(event).append(": put('on").append(event).append("'), ");
		}
		Client client = Client.open(page.append("}); Emp.page.render();").toString());

		// Two readings 100 ms apart, y going from 0 to 60 with gravity on z, make the jump that
		// fires onShake; the clock advances so the readings carry different times.
		for (float y : new float[] {0, 60}) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, y, 9.8f}).build());
		}
		assertEquals("fired", Client.value("onShake"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertEquals("fired", client.await("onScreenOff", 1000));
		// Screen off must not also fire the screen-on handler.
		assertEquals("", Client.value("onScreenOn"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		assertEquals("fired", client.await("onScreenOn", 1000));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertEquals("fired", client.await("onUserPresent", 1000));
		client.page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("fired", Client.value("onPressBackKeySystem"));
		// a key other than back is left to the system (volume)
		assertFalse(client.page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), 1, null);
		// The process is marked cached so the stop below is read as the app going to the
		// background; it is set to foreground before the restart so the resume fires
		// onForceground.
		process.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// The controller wraps the page already shown, so pause and stop act on that same
		// activity.
		ActivityController<?> page1 = Launch.controller(client.page);
		page1.pause().stop();
		assertEquals("fired", Client.value("onBackground"));
		process.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		page1.restart().start().resume();
		assertEquals("fired", Client.value("onForceground"));
	}

	@Test
	public void analyticsInitResumeAndPauseRunOnEveryPage() throws Exception {
		Client client = Client.open("Emp.page = new Emp.Page({}); Emp.page.render();");
		String first = client.page.getClass().getName();
		client.goTo(Client.write("Emp.page = new Emp.Page({}); Emp.page.render();"), null);
		String second = client.page.getClass().getName();
		Launch.controller(client.page).pause();
		List<String> reported = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UmsAgent")) {
			// The trailing " server ..." or " after ..." part of each message is cut so only the
			// event and the class remain.
			reported.add(item.msg.replaceAll(" (server|after) .*", ""));
		}
		// The start page resumes first; each page opened later logs init and the REALTIME report
		// policy before its own resume, and only the last page is paused.
		assertEquals("[resume " + StartUpActivity.class.getName() + ", init com.obrora.xth, report policy REALTIME, resume " + first
				+ ", init com.obrora.xth, report policy REALTIME, resume " + second + ", pause " + second + "]", reported.toString());
	}
}
