/*
 * Runs one ConnHttp request off the UI thread with AsyncTask and hands the result to a NetCallBack
 * on the UI thread. doInBackground builds the connection from the three execute arguments, applies
 * the stored XML options and headers, and wraps the status code and bytes in a NetResult.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * 
 * Description: 异步任务类
 */
public class TaskAndroid extends AsyncTask<Object, Integer, Object> {
	
	private Context context;
	private NetCallBack callBack ;
	private boolean postXml = false;
	
	protected String rootElement = "xml";
	private String xmlPrefix = "";
	private JSONArray heads = new JSONArray();
	private Conn conn;
	public TaskAndroid(Context ctx, NetCallBack pcallBack) {
		this.callBack = pcallBack;
		this.context = ctx;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// Expects a String URL, a parameter list and a JSONArray of files, in that order, as
		// HttpTask passes them.
		String url =(String) params[0];
		@SuppressWarnings("unchecked")
		ArrayList<NameValuePair> parArrayList = (ArrayList<NameValuePair>) params[1];
		JSONArray files = (JSONArray)params[2];
		conn = new ConnHttp(context, url, parArrayList,files);
		conn.setPostXml(postXml, rootElement, heads, xmlPrefix);
		byte[] data = null;
		// Stays null when the request raises AppException, so the callback then receives null.
		NetResult netResult = null;
		try {
			data = taskExcute(conn);
			netResult = new NetResult(conn.statusCode, data);
		} catch (AppException appException) {
		}
		return netResult;
	}

	public void onDoAbort() {
		// cancel(true) may interrupt the background thread; after cancellation AsyncTask calls
		// onCancelled instead of onPostExecute, so the callback does not run.
		super.cancel(true);
	}
	protected void onCancelled() {
	}
	/**
	 * Description: 任务执行
	 * 
	 */
	public byte[] taskExcute(Conn con) {
		byte[] data = null;
		if (con != null) {
			return con.execute();
		}
		return data;
	}

	public void onDoCheckAbort() {
		if (super.isCancelled()) {
			AppException.raise("Abort now!");
		}

	}

	protected void onPostExecute(Object result) {
		// Runs on the UI thread; result may be null, as noted for doInBackground.
		callBack.callBack((NetResult)result);
	}

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Integer... values) {
		
	}
	public void setPostXml(boolean postxml,String rootElement,JSONArray heads,String xmlPrefix) {
		postXml = postxml;
		this.rootElement = rootElement;
		this.heads = heads;
		this.xmlPrefix = xmlPrefix;
	}
}
