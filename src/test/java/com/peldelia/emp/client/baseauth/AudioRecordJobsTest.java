package com.peldelia.emp.client.baseauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.start.Client;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioPlay and Record made by a page (createNativeObject) and driven through fireModelMethod. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordJobsTest {

	/** Streams of 10 s, b.mp3 of 20 s; a(k, method, value) keeps the data (or status) of player p's result under k. */
	private static Client page() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
				source.equals(DataSource.toDataSource("http://localhost/b.mp3")) ? 20000 : 10000, 0));
		return Client.open("function by(model) { return Emp.extend(Emp.Component, {model: 'com.peldelia.emp.client.baseauth.' + model,"
				+ " creator: 'createNativeObject'}); }"
				+ "var Audio = by('AudioPlay'), Record = by('Record');"
				+ "function put(k) { return function () { empBridge.setContextValue(k, JSON.stringify(Array.prototype.slice.call(arguments))); }; }"
				+ "function a(p, k, method, value) { var x = JSON.parse(p.fire(method, value)); empBridge.setContextValue(k, x.data || x.status); }"
				+ "Emp.page = new Emp.Page({}); Emp.page.render();");
	}

	@Test
	public void audioPlaysPausesSeeksStopsAndSetsTheVolumeAndARecordingEndsWithItsPath() throws Exception {
		Client client = page();
		client.js("var p = new Audio({onStop: put('j8stop')}); a(p, 'j8start', 'start', {url: 'http://localhost/a.mp3', isLooping: false});");
		assertEquals("true", Client.value("j8start"));
		client.run(20);
		client.js("a(p, 'j8playing', 'getState'); a(p, 'j8length', 'getDuration'); a(p, 'j8pause', 'pause'); a(p, 'j8paused', 'getState');"
				+ "a(p, 'j8seek', 'seekTo', '2');");
		client.run(20);
		client.js("a(p, 'j8at', 'getCurrentPosition'); a(p, 'j8vol', 'setVolume', '5'); a(p, 'j8up', 'volumeUp'); a(p, 'j8down', 'volumeDown');"
				+ "a(p, 'j8stopped', 'stop'); a(p, 'j8state', 'getState');");
		assertEquals("1 10000 true 2 true 2000 true 6 5 true 4", String.join(" ", Client.value("j8playing"), Client.value("j8length"),
				Client.value("j8pause"), Client.value("j8paused"), Client.value("j8seek"), Client.value("j8at"), Client.value("j8vol"),
				Client.value("j8up"), Client.value("j8down"), Client.value("j8stopped"), Client.value("j8state")));
		client.js("a(p, 'j8again', 'start', {url: 'http://localhost/a.mp3', isLooping: false});");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("true []", Client.value("j8again") + " " + Client.value("j8stop"));

		client.js("var rec = new Record({onSuccess: put('j8rec'), path: 'sd://rec/a.amr'}); rec.fire('startRecord'); a(rec, 'j8recording', 'isRecord');"
				+ "rec.fire('stopRecord');");
		String path = ResourceManager.getSdcarDir() + "rec/a.amr";
		assertEquals("true [\"" + path + "\"]", Client.value("j8recording") + " " + Client.value("j8rec"));
		assertTrue(new File(path).getParentFile().isDirectory());
		// a recording not running is not stopped again and sends no path
		client.js("empBridge.setContextValue('j8rec', ''); rec.fire('stopRecord');");
		assertEquals("", Client.value("j8rec"));
	}

	@Test
	public void aSeekBeforeStartAndANewFileAfterStopAreWhatPlays() throws Exception {
		Client client = page();
		client.js("var p = new Audio({}); p.fire('seekTo', '3'); p.fire('start', {url: 'http://localhost/a.mp3', isLooping: false});");
		client.run(20);
		client.js("a(p, 'j8from', 'getCurrentPosition'); a(p, 'j8on', 'getState'); p.fire('stop');"
				+ "p.fire('start', {url: 'http://localhost/b.mp3', isLooping: false});");
		client.run(20);
		client.js("a(p, 'j8next', 'getDuration');");
		assertEquals("3000 1 20000", Client.value("j8from") + " " + Client.value("j8on") + " " + Client.value("j8next"));
		// a file that is not there: the player cannot open it and nothing plays
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/" + ResourceManager.getSdcarDir() + "none.mp3"), new IOException("no file"));
		client.js("a(new Audio({}), 'j8none', 'start', {url: 'sd://none.mp3', isLooping: false});");
		assertEquals("false", Client.value("j8none"));
	}
}
