/*
 * Drives start-up as a chain of handler messages: startup runs the self-check, which reports
 * through the shared ProgressListener. Its completion posts the channel step, channel completion
 * starts fetching the update list, and update messages post or remove the Runnable carried in
 * msg.obj.
 */
package com.peldelia.emp.client.application.init;

import android.os.Handler;
import android.os.Message;

import com.peldelia.emp.client.application.update.Updater;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.debug.Log;

/**
 * 启动管理类<br/>
 * <br/>
 *
 */
public class InitHandler extends Handler {

	/**
	 * 启动参数携带进度条
	 */
	private ProgressListener listener = new ProgressListener();

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public InitHandler(BaseActivity context) {
		// The listener is bound to this handler and activity so the start-up steps can send their
		// messages back here.
		listener.setAndroiHandler(this);
		listener.setContext(context);
	}

	public ProgressListener getListener() {
		return listener;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case Constants.INIT_MESSAGE_SELF_CHECK_COMPLETED:
			Runnable channelAgreement = new ChannelAgreement(listener);
			this.post(channelAgreement);
			break;
		case Constants.INIT_MESSAGE_CHANNEL_COMPLETED:
			Updater.getUpdateAppList(listener, Constants.UPDATE_TIGGER.INIT);
			break;
		// Update steps pass the next Runnable in msg.obj; single completion posts it, while
		// completion of all updates removes any pending copy of it.
		case Constants.INIT_MESSAGE_UPDATE_SINGLE_COMPLETED:
			this.post((Runnable) msg.obj);
			break;
		case Constants.INIT_MESSAGE_UPDATE_ALL_COMPLETED:
			this.removeCallbacks((Runnable) msg.obj);
			break;
		default:
			// Any other code, including an error message, cancels the Runnable carried in msg.obj
			// and logs the code.
			this.removeCallbacks((Runnable) msg.obj);
			Log.e("InitHandler", "启动初始化出错:" + msg.what);
			break;
		}
	}

	public void setListener(ProgressListener listener) {
		// A replacement listener is not bound to this handler or activity here, so the caller must
		// configure it.
		this.listener = listener;
	}

	/**
	 * 入口
	 */
	public void startup() {
		Check check = new Check();
		// The self-check runs synchronously on the calling thread; only the later stages go
		// through the message queue.
		check.selfCheck(listener);
	}
}
