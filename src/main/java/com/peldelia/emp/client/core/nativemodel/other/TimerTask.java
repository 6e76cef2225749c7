package com.peldelia.emp.client.core.nativemodel.other;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.uitl.SubTimer;

/**
 * Repeating timer behind setInterval: after delay and then every period milliseconds it calls
 * the page's callback named by modelId (Emp.callback('<modelId>', [])) on the UI thread, until
 * stop.
 */
public class TimerTask {

	private static final int TICK = 1;

	private BaseActivity context;
	private String modelId;
	private SubTimer timer;
	/**
	 * Volatile because start and stop write it from the caller's thread while the handler reads it
	 * on the UI thread.
	 */
	private volatile boolean running = false;

	// The timer thread only posts; the script runs on the UI thread.
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Checking running here drops a tick posted between stop clearing the flag and
			// removeMessages running.
			if (msg.what == TICK && running) {
				EventManager.callBack(context, modelId, "");
			}
		}
	};

	public TimerTask(BaseActivity context) {
		this.context = context;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	/**
	 * @param delay 第一次执行前的延迟毫秒数
	 * @param period 重复间隔毫秒数
	 */
	public void start(long delay, long period) {
		// Set before the timer starts, so the handler does not discard the first tick.
		running = true;
		timer = new SubTimer(delay, period) {
			@Override
			protected void execute() {
				// Runs on the SubTimer's thread and only posts; EventManager is touched only on
				// the UI thread.
				handler.sendEmptyMessage(TICK);
			}
		};
		timer.start();
	}

	/**
	 * Cancels the timer; ticks already waiting for the UI thread are dropped.
	 */
	public void stop() {
		running = false;
		if (timer != null) {
			timer.stop();
		}
		handler.removeMessages(TICK);
	}

	/**
	 * @return the timer's id (its modelId), the name clearInterval takes
	 */
	@Override
	public String toString() {
		return modelId;
	}
}
