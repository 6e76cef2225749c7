package com.peldelia.emp.client.uitl;

import android.os.AsyncTask;

/**
 * 继承 AsyncTask，简化接口
 * 可重写以下 两个方法
 * <pre>
 * {@link #execTask(Object...)} 异步执行方法
 * {@link #onTaskEnd(Object)}   异步回调方法
 * </pre>
 * 
 * 
 */
public abstract class SubAsyncTask extends AsyncTask<Object, Integer, Object> {

	/**
	 * 异步执行方法
	 * @param params 参数<br>
	 *        以下为常见的写法<br>
	 *        0 参数长度<br>
	 *        1 参数<br>
	 *        2 参数描绘
	 * @return
	 */
	protected abstract Object execTask(Object... params);

	/**
	 * An exception thrown by execTask is logged and becomes a null result. onTaskEnd cannot tell
	 * this apart from a real null result.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;
		try {
			result = this.execTask(params);
		} catch (Exception e) {
			Log4j.debug(e);
		}
		return result;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... progresses) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Runs on the UI thread. AsyncTask does not call it for a cancelled task.
		this.onTaskEnd(result);
	}

	/**
	 * 异步结束回调方法
	 * @param result
	 */
	protected void onTaskEnd(Object result) {
	}

}
