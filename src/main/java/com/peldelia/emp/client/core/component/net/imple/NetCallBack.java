package com.peldelia.emp.client.core.component.net.imple;

/**
 * 网络请求回调，由TaskAndroid在UI线程调用；请求失败时result为null
 */
public interface NetCallBack {

	/**
	 * Implementations must handle a null result, which marks a failed request.
	 */
	public void callBack(NetResult result);

}
