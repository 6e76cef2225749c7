package com.peldelia.emp.client.application.update.list;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.uitl.EmpException;

import java.util.List;

/**
 * Portal-triggered update: unlike ListByInit there is no handler to chain the apps, so every
 * listed app starts its version (then patch) download at once and reports to the portal's
 * listener.
 */
public class ListByPortal {

	public void process(List<JSONObject> apps, BaseActivity context, ProgressListener listener) {
		for (JSONObject app : apps) {
			// A failure is caught per app, so one app that cannot update does not stop the
			// downloads of the rest.
			try {
				Updater.downVersion(context, app, listener);
			} catch (EmpException e) {
				// The listener gets only the message. The cause goes to the log.
				listener.pushFailure(e.getMessage(), null);
				Log.e(e.getErrCode(), e.getMessage(), e.getCause());
			}
		}
	}
}
