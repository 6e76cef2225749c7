/*
 * Runs on its own thread to ask the server for the address of a document's HTML view, and reports
 * each step through a ProgressListener. The caller sets the file ID and the listener before start.
 * run posts a JSON request with funcId getDocUrl to the configured app URL plus /docHtml, then
 * checks the HTTP status and the reply's success flag. On success it hands the url to the
 * listener's Android handler with ConverterHandler.GET_DOC_HTML_URL_OK. Failures go to pushFailure
 * instead of being thrown out of the thread.
 */
package com.peldelia.emp.client.core.component.office;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.http.HttpClient;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.uitl.EmpException;
import com.peldelia.emp.client.uitl.JsonUtil;

import java.io.UnsupportedEncodingException;

/**
 * @功能描述：与服务端交互进行文档转换的多线程
 */
public class Converter extends Thread {
	private String fileId;
	/**
	 * Must be set before start, since run calls it on every path.
	 */
	private ProgressListener listener;

	/**
	 * @功能描述：获取文件ID
	 * @return 返回文件ID
	 */
	public String getFileId() {
		return fileId;
	}

	/**
	 * @功能描述：获取进度监听器
	 * @return 返回获取转换成功地址之后的执行传递的回调函数
	 */
	public ProgressListener getListener() {
		return listener;
	}

	@Override
	public void run() {
		try {
			JSONObject json = new JSONObject();
			json.put("funcId", "getDocUrl");
			json.put("fileId", fileId);
			// The progress value stays 0 throughout; only the info text changes between steps.
			listener.pushProcess(0, "正在发送请求获取文档地址", null);
			HttpClient client = new HttpClient();
			client.setRequestURL(ConfigManager.getClientConfig().getAppUrl() + "/docHtml");
			// The JSON is flattened onto one line and sent as a data parameter, encoded as UTF8.
			client.send("data=" + JsonUtil.toOneLineString(json), "UTF8");
			// Any status other than 200 stops here, before the body is read or parsed.
			if (client.getStatusCode() != 200) {
				listener.pushFailure("通讯失败，状态码：" + client.getStatusCode(), null);
				return;
			}

			String result = client.getOutputStream().toString("UTF8");
			JSONObject res = JSONObject.parseObject(result);
			if (!JsonUtil.getBoolean(res, "success")) {
				// Message and code are joined with no separator, e.g. errMsg "x" and errCode "E1"
				// give "xE1".
				listener.pushFailure(JsonUtil.getJsonString(res, "errMsg") + JsonUtil.getJsonString(res, "errCode"),
						null);
			} else {
				listener.pushProcess(0, "文档地址已获取", null);
				String url = JsonUtil.getJsonString(res, "url");
				// The url is not opened here; it travels as the message object to the listener's
				// Android handler, so the page switch happens on the handler's thread rather than
				// on this worker thread.
				listener.sendAndroidMsg(ConverterHandler.GET_DOC_HTML_URL_OK, url);
			}
		} catch (UnsupportedEncodingException e) {
			listener.pushFailure("获取返回报文错误", e);
		} catch (JSONException e) {
			listener.pushFailure("响应报文格式错误", e);
		} catch (EmpException e) {
			listener.pushFailure(e.getMessage() + e.getErrCode(), e);
		} catch (Throwable e) {
			// Catch-all so no error leaves the worker thread unreported.
			listener.pushFailure("处理错误", e);
		}
	}

	/**
	 * @功能描述：设置文件ID
	 * @param fileId
	 *            文件ID
	 * @return 一个线程
	 */
	public Runnable setFileId(String fileId) {
		this.fileId = fileId;
		// Returns this so the thread can be handed on as a Runnable once the ID is set.
		return this;
	}

	/**
	 * @功能描述：设置进度监听器
	 * @param listener
	 *            获取转换成功地址之后的执行传递的回调函数
	 */
	public void setListener(ProgressListener listener) {
		this.listener = listener;
	}
}
