/*
 * Progress listener for updates shown from the portal. It sets its scale flag to false and stores
 * the activity. Completion, failure and progress are all written to the log only, with failure
 * showing the error code and info text from the listener's state.
 */
package com.peldelia.emp.client.application.update.list;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

public class PortalListener extends ProgressListener{

	public PortalListener(BaseActivity context){
		this.setScale(false);
		this.setContext(context);
	}
	
	@Override
	public void onComplete(Object obj) {
		Log.d("InitListener", "更新完成");
	}

	@Override
	public void onFailure(Object obj) {
		// The failure text comes from the listener's own stored errCode and info, not from obj.
		Log.e("InitListener", this.getErrCode()+":"+this.getInfo());
	}

	@Override
	public void onProcess(Object obj) {
		Log.d("InitListener", this.getInfo());
	}

}
