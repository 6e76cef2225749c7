/*
 * Checks under Robolectric that the activity_main layout inflates through the generated R class
 * and that its ll_main id resolves to a LinearLayout.
 */
package com.obrora.xth;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

	@Test
	public void activityMainInflatesByTheCommittedId() {
		// With a null parent, inflate returns the layout's own root view, so the id is looked up
		// inside that tree.
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_main, null);
		assertTrue(root.findViewById(R.id.ll_main) instanceof LinearLayout);
	}
}
