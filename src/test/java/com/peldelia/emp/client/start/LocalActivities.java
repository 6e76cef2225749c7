package com.peldelia.emp.client.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: the host's ActivityThread cannot launch the activities of a LocalActivityManager (startActivityNow needs
 * a system context and package manager calls the host lacks). This shadow builds them as the host builds activities,
 * with the manager's activity as their parent; one activity is resumed at a time (single mode), as with a TabHost.
 * The host's own TabHost stand-in never launches a tab's intent: RealTabHost and RealTabSpec put the platform's
 * TabHost back. Used with @Config(shadows = {LocalActivities.class, RealTabHost.class, RealTabSpec.class}).
 */
@Implements(LocalActivityManager.class)
public class LocalActivities {

	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<>();
	private String current;
	private boolean resumed;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> started = activities.get(id);
		// The activity shown before is paused only when the manager is resumed, since otherwise it
		// was never resumed.
		if (current != null && !current.equals(id) && resumed) {
			activities.get(current).pause();
		}
		// An id that has been started before keeps its activity, and the new intent is not
		// delivered to it.
		if (started == null) {
			try {
				started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
			// The parent is set before create, so getParent() already answers during onCreate.
			shadowOf(started.get()).setParent(parent);
			started.create().start().postCreate(null);
			activities.put(id, started);
		}
		current = id;
		// A new activity is only created and started; it is resumed now only if the manager is, or
		// later by dispatchResume.
		if (resumed) {
			started.resume();
		}
		return started.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> started = activities.get(id);
		return started == null ? null : started.get();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : getActivity(current);
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			activities.get(current).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (resumed && current != null) {
			activities.get(current).pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		for (ActivityController<? extends Activity> started : activities.values()) {
			started.stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> started : activities.values()) {
			started.destroy();
		}
		activities.clear();
		// After destroy, starting an old id builds a new activity.
		current = null;
	}

	/** The platform's TabHost (its tabs' intents are started through the LocalActivityManager). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** The platform's TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
