/*
 * Checks that Emp.Email starts a chooser around a send intent built from the page's fields, and
 * that Emp.Dialog shows its view in a real dialog until closed. A mail activity with a text/plain
 * send filter is registered first, so the send intent has something to resolve to. The dialog is
 * closed once before it is shown, then shown and closed from script.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;

import com.peldelia.emp.client.start.Client;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailDialogJobsTest {

	/** Mended: a dialog closed before it is shown closes nothing (it threw). */
	@Test
	public void anEmailGoesToTheMailAppsChooserAndADialogShowsItsViewUntilClosed() throws Exception {
		// Without an activity that accepts ACTION_SEND with text/plain, queryIntentActivities at
		// the end would return nothing to check.
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
		IntentFilter sends = new IntentFilter(Intent.ACTION_SEND);
		sends.addDataType("text/plain");
		shadowOf(packages).addActivityIfNotPresent(mail);
		shadowOf(packages).addIntentFilterForActivity(mail, sends);
		// show() runs as the page opens, so the chooser is already the next started activity.
		Client client = Client.open("Emp.page = new Emp.Page({}); Emp.page.render();"
				+ "new Emp.Email({to: 'a@example.com;b@example.com', cc: 'c@example.com', subject: 'Hi', body: 'Body'}).show();");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The "to" value is split at ";" into two recipients; cc holds one.
		assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"c@example.com"}, send.getStringArrayExtra(Intent.EXTRA_CC));
		// Subject and body are checked in one assertion, joined by a space.
		assertEquals("Hi Body", send.getStringExtra(Intent.EXTRA_SUBJECT) + " " + send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(mail.getClassName(), packages.queryIntentActivities(send, 0).get(0).activityInfo.name);

		// The dialog's view is given as the JSON string of a Label; its text is searched for
		// later.
		client.js("var d = new Emp.Dialog({dialogType: 'CustomDialog', view: util.jsonToString(new Emp.Label({value: 'in a dialog'}))});"
				+ "empBridge.setContextValue('dialog', d.modelId);");
		((NativeDialog) client.page.getObjects().get(Client.value("dialog"))).close();
		client.js("d.show();");
		// The most recently shown dialog, which is the one opened by d.show().
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ArrayList<View> shown = new ArrayList<>();
		// Exactly one view in the dialog's window carries the label's text.
		dialog.getWindow().getDecorView().findViewsWithText(shown, "in a dialog", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, shown.size());
		client.js("d.close();");
		assertFalse(dialog.isShowing());
	}
}
