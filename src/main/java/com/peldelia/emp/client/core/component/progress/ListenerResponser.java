/*
 * Abstract receiver for a task's failure, completion and progress events. ProgressListener
 * forwards each of these here when one is set, so a subclass can handle them directly instead of
 * through Android messages. The listener given at construction stays available to subclasses for
 * reading the task's state.
 */
package com.peldelia.emp.client.core.component.progress;

/**
 * @功能描述：“http协议”多线程request封装好之后，在这个类里，执行onFailure、onComplete、onProcess三个方法
 */
public abstract class ListenerResponser {
	protected ProgressListener listener;
	
	public ListenerResponser(ProgressListener listener){
		this.listener = listener;
	}
	
	/**
	 * @功能描述：http多线程任务抛出异常时，此方法被调用，被ProgressListener对象的onFailure方法调用
	 * @param obj
	 */
	public abstract void onFailure(Object obj);
	/**
	 * @功能描述：http多线程任务完成后，此方法被调用，被ProgressListener对象的onComplete方法调用
	 * @param obj
	 */
	public abstract void onComplete(Object obj);
	/**
	 * @功能描述：http多线程流程推进时，此方法被调用，被ProgressListener对象的onProcess方法调用
	 * @param obj
	 */
	public abstract void onProcess(Object obj);
	/**
	 * @功能描述：获取多线程响应的代理属性
	 * @return 返回一个ProgressListener类型的对象，里面包含了http多线程的结果
	 */
	public ProgressListener getListener() {
		return listener;
	}
	/**
	 * @功能描述：设置多线程响应的代理属性
	 * @param listener
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
