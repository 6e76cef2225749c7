/*
 * Robolectric tests that create AudioPlay and Record objects from a page script and call their
 * methods through fire, reading each result back from context values. page sets the media
 * durations the player reports, defines the Audio and Record component types and the put and a
 * helpers, and renders an empty page. The main looper is advanced between calls so playback can
 * reach its states and complete.
 */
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
		// The provider matches on the data source: b.mp3 reports 20000 ms, any other source 10000
		// ms, and the 0 means no preparation delay.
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
		client.js("var p = new Audio({onStop: put('au.stop')}); a(p, 'au.start', 'start', {url: 'http://localhost/a.mp3', isLooping: false});");
		assertEquals("true", Client.value("au.start"));
		// Running 20 ms lets the player reach its playing state before getState is read.
		client.run(20);
		client.js("a(p, 'au.playing', 'getState'); a(p, 'au.length', 'getDuration'); a(p, 'au.pause', 'pause'); a(p, 'au.paused', 'getState');"
				+ "a(p, 'au.seek', 'seekTo', '2');");
		client.run(20);
		client.js("a(p, 'au.at', 'getCurrentPosition'); a(p, 'au.vol', 'setVolume', '5'); a(p, 'au.up', 'volumeUp'); a(p, 'au.down', 'volumeDown');"
				+ "a(p, 'au.stopped', 'stop'); a(p, 'au.state', 'getState');");
		// getState is 1 while playing and 2 after pause; the length is a.mp3's 10000 ms; seekTo
		// '2' puts the position at 2000 ms; volume 5 goes up to 6 and back down to 5; after stop
		// the state is 4.
		assertEquals("1 10000 true 2 true 2000 true 6 5 true 4", String.join(" ", Client.value("au.playing"), Client.value("au.length"),
				Client.value("au.pause"), Client.value("au.paused"), Client.value("au.seek"), Client.value("au.at"), Client.value("au.vol"),
				Client.value("au.up"), Client.value("au.down"), Client.value("au.stopped"), Client.value("au.state")));
		client.js("a(p, 'au.again', 'start', {url: 'http://localhost/a.mp3', isLooping: false});");
		// Idling 11 s passes the 10 s length, so playback completes and onStop fires with no
		// arguments, which put stores as "[]".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("true []", Client.value("au.again") + " " + Client.value("au.stop"));

		client.js("var rec = new Record({onSuccess: put('au.rec'), path: 'sd://rec/a.amr'}); rec.fire('startRecord');"
				+ "a(rec, 'au.recording', 'isRecord'); rec.fire('stopRecord');");
		String path = ResourceManager.getSdcarDir() + "rec/a.amr";
		assertEquals("true [\"" + path + "\"]", Client.value("au.recording") + " " + Client.value("au.rec"));
		assertTrue(new File(path).getParentFile().isDirectory());
		// a recording not running is not stopped again and sends no path
		client.js("empBridge.setContextValue('au.rec', ''); rec.fire('stopRecord');");
		assertEquals("", Client.value("au.rec"));
	}

	@Test
	public void aSeekBeforeStartAndANewFileAfterStopAreWhatPlays() throws Exception {
		Client client = page();
		// The seek made before start is kept and applied once playback begins.
		client.js("var p = new Audio({}); p.fire('seekTo', '3'); p.fire('start', {url: 'http://localhost/a.mp3', isLooping: false});");
		client.run(20);
		client.js("a(p, 'au.from', 'getCurrentPosition'); a(p, 'au.on', 'getState'); p.fire('stop');"
				+ "p.fire('start', {url: 'http://localhost/b.mp3', isLooping: false});");
		client.run(20);
		client.js("a(p, 'au.next', 'getDuration');");
		// The position begins at 3000 ms from the earlier seek of '3', the state is playing (1),
		// and the duration is b.mp3's 20000 ms.
		assertEquals("3000 1 20000", Client.value("au.from") + " " + Client.value("au.on") + " " + Client.value("au.next"));
		// a file that is not there: the player cannot open it and nothing plays
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/" + ResourceManager.getSdcarDir() + "none.mp3"), new IOException("no file"));
		client.js("a(new Audio({}), 'au.none', 'start', {url: 'sd://none.mp3', isLooping: false});");
		assertEquals("false", Client.value("au.none"));
	}
}
