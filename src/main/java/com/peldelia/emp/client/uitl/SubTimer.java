/*
 * Runs the subclass's execute() on the background thread of a java.util.Timer, first after delay
 * ms and then every period ms. Call start once; stop cancels the Timer for good, so the object
 * cannot be started again.
 */
package com.peldelia.emp.client.uitl;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SubTimer {

	private final Timer timer = new Timer();

	private TimerTask task;
	
	private long delay;

	private long period;

	/**
	 * 重复的定时器<br>
	 * {@link SubTimer#stop()} 停止定时器<br>
	 * @param delay 延迟毫秒数<br>
	 * @param period 重复间隔毫秒数<br>
	 */
	public SubTimer(long delay, long period) {
		this.delay = delay;
		this.period = period;
		this.task = new TimerTask() {
			@Override
			public void run() {
				SubTimer.this.execute();
			}
		};
	}

	/**
	 * 定时执行重写方法
	 */
	protected abstract void execute();

	/**
	 * 定时器启动
	 */
	public void start() {
		// Calling start a second time throws IllegalStateException, because the same TimerTask is
		// already scheduled.
		timer.schedule(task, delay, period);
	}

	/**
	 * 定时器结束
	 */
	public void stop() {
		timer.cancel();
	}
}
