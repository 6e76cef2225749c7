package com.peldelia.emp.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peldelia.emp.client.start.Client;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheEntryPage() throws Exception {
		Client client = Client.start();
		assertTrue(client.page instanceof StartUpActivity);
		assertEquals("EMP Demo", ((TextView) client.view(client.page.getObjects().keySet().toArray()[1].toString())).getText().toString());
	}

	@Test
	public void aButtonClickReachesItsPageHandler() throws Exception {
		Client client = Client.open("var ok = new Emp.Button({value: 'OK', onClick: function () {"
				+ " empBridge.setContextValue('clicked', 'yes'); }});"
				+ "Emp.page = new Emp.Page({layout: 'VBox'}); Emp.page.add(ok); Emp.page.render();"
				+ "empBridge.setContextValue('button', ok.modelId);");
		client.view(Client.value("button")).performClick();
		assertEquals("yes", client.await("clicked", 2000));
	}
}
