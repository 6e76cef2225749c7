/*
 * Sends one HTTP request for a script page and reports the outcome as onSuccess or onFailure
 * events on its model id. Callers set the action, parameters, headers, files and XML options
 * through the setters, then call submit. submit picks how the body is encoded and hands it to an
 * HttpTask. Its callback decodes the reply, stores it for getResponseText and getResult, and
 * raises the event. The secured flag links both sides: it picks the request encoding and whether
 * the reply is read as encoded bytes or plain text.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.Constants;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.net.imple.ConnHttp;
import com.peldelia.emp.client.core.component.net.imple.HttpTask;
import com.peldelia.emp.client.core.component.net.imple.NetCallBack;
import com.peldelia.emp.client.core.component.net.imple.NetResult;
import com.peldelia.emp.client.core.nativemodel.BaseOtherNative;
import com.peldelia.emp.client.core.security.ChannelConfig;
import com.peldelia.emp.client.core.security.SecurityMananger;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ajax请求
 */
public class NativeAjax extends BaseOtherNative {

	private static final long serialVersionUID = 1L;
	/**
	 * Holds pairs from addParam, addParams and each submit's own keys; this class never removes
	 * them, so they stay for later submits on the same object.
	 */
	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
	private Activity context;
	private String action;
	private JSONArray filesUrls = null; // ajax文件路径
	private HttpTask task;
	private String responseText;
	private boolean secured = false; // 请求是否加密
	private boolean postxml = false; // 是否请求和接口xml
	private String rootElement = "xml";
	private String xmlPrefix = "";
	private JSONArray heads = new JSONArray();

	public NativeAjax(Activity context) {
		this.context = context;
		// 平台默认不需要经过安全管理器
		setSecured("false");
	}

	/**
	 * 获取ajax请求文件列表
	 */
	private JSONArray getFiles() {
		// Built once and cached; later calls add to and return the same array.
		if (filesUrls != null) {
			return filesUrls;
		}
		try {
			filesUrls = getPropertyJSONArray("files");
		} catch (Throwable e) {
			filesUrls = new JSONArray();
		}
		// an absent "files" property reads as null
		if (filesUrls == null) {
			filesUrls = new JSONArray();
		}
		return filesUrls;
	}

	private String decode(byte[] bytes) {
		return SecurityMananger.decode(bytes);
	}

	/**
	 * Secured data goes, encoded by SecurityMananger, as one "data" pair; otherwise the raw text
	 * goes as one "eos-ext" pair.
	 */
	private ArrayList<NameValuePair> encode(String data) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();

		if (secured) {
			data = SecurityMananger.encode(data);
			list.add(new BasicNameValuePair("data", data));
		} else {
			list.add(new BasicNameValuePair("eos-ext", data));
		}
		return list;
	}

	private ArrayList<NameValuePair> encode(ArrayList<NameValuePair> pairs) {

		// With the channel on, pairs are joined as name=value& text, so [a=1, b=2] becomes
		// "a=1&b=2&", which is encoded into one "data" pair; with it off, the list comes back
		// unchanged.
		if (ChannelConfig.isUseChannel()) {
			List<NameValuePair> list = pairs;
			pairs = new ArrayList<NameValuePair>();
			StringBuffer buffer = new StringBuffer();
			for (NameValuePair pair : list) {
				buffer.append(pair.getName()).append("=").append(pair.getValue()).append("&");
			}
			String data = SecurityMananger.encode(buffer.toString());

			pairs.add(new BasicNameValuePair("data", data));
		}
		return pairs;
	}

	/**
	 * 添加ajax请求的file
	 * 
	 * @param text
	 */
	public void addFile(String text) {
		if (!Tools.isStrEmpty(text)) {
			JSONObject obj = JSONObject.parseObject(text);

			// The "value" path is rewritten through ResourceManager to a path under the install
			// root before the object is kept.
			String url = ResourceManager.getResourcePathFromInstallRoot(obj.getString("value"));
			obj.put("value", url);
			getFiles().add(obj);
		}
	}

	/**
	 * 添加ajax请求的files
	 * 
	 * @param value
	 */
	public void addFiles(String value) {
		if (!Tools.isStrEmpty(value)) {
			JSONArray array = null;
			try {
				// Text that is not a JSON array is dropped silently; each element is turned back
				// into text and added through addFile.
				array = JSONArray.parseArray(value);
			} catch (Throwable e) {
				array = null;
			}
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					addFile(array.get(i).toString());
				}
			}
		}
	}

	public void addHeader(String value) {
		if (!Tools.isStrEmpty(value)) {
			JSONObject obj = JSONObject.parseObject(value);
			heads.add(obj);
		}
	}

	/**
	 * Expects an object with "name" and "value"; on a JSONException the trace is printed and no
	 * pair is added.
	 */
	public void addParam(String value) {
		try {
			JSONObject obj = JSONObject.parseObject(value);
			String name = obj.getString("name");
			String val = obj.getString("value");
			params.add(new BasicNameValuePair(name, val));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void addParams(String value) {
		Log4j.debug("ajax请求参数：" + value);
		if (value == null || "".equals(value)) {
			return;
		}
		try {
			JSONArray array = JSONArray.parseArray(value);
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = JSONObject.parseObject(array.get(i).toString());
				String name = obj.getString("name");
				String val = obj.getString("value");
				params.add(new BasicNameValuePair(name, val));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取请求结果
	 * 
	 * @return
	 */
	public String getResponseText() {
		return responseText;
	}

	public String getResult() {
		return responseText;
	}

	/**
	 * 设置ajax请求的路径
	 * 
	 * @param value
	 */
	public void setAction(String value) {
		this.action = value;
	}

	/**
	 * 是否请求和接收xml
	 * 
	 * @param value
	 */
	public void setPostXml(String value) {
		postxml = Boolean.parseBoolean(value);
	}

	public void setPostXmlPrefix(String prefix) {
		if (!Tools.isStrEmpty(prefix)) {
			this.xmlPrefix = prefix;
		}
	}

	/**
	 * 设置xml根元素名称
	 * 
	 * @param value
	 */
	public void setPostXmlRoot(String value) {
		if (!Tools.isStrEmpty(value)) {
			this.rootElement = value;
		}
	}

	/**
	 * 设置请求是否加密
	 * 
	 * @param value
	 */
	public void setSecured(String value) {
		secured = Boolean.parseBoolean(value);
	}

	/**
	 * Seconds become milliseconds, so "30" gives 30000. The field is static on ConnHttp, so it
	 * applies to later requests made anywhere, and non-numeric text throws NumberFormatException.
	 */
	public void setTimeout(String value) {
		if (!Tools.isStrEmpty(value)) {
			ConnHttp.REQUEST_TIMEOUT = Integer.parseInt(value) * 1000;
		}
	}

	/**
	 * 提交请求
	 * 
	 * @param value
	 */
	public void submit(String value) {
		String url = ResourceManager.getRemoteSrc(action);
		ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (Log.isDebug()) {
			android.util.Log.d("ajax", "action:" + url);
		}
		task = new HttpTask(context, url);

		// secured stays true after a ".mobile" action, so later submits on this object are also
		// encoded and decoded. setAction must run before submit, since action is dereferenced
		// here.
		if (action.endsWith(".mobile")) {
			secured = true;
		}

		// An empty object "{}" adds no pairs of its own; those from addParam are still sent.
		if (!"{}".equals(value) || !params.isEmpty()) {
			// These actions send value whole through encode(String) and leave the params list out.
			if(action.endsWith(".ext") || action.endsWith(".biz.mobile")) {
				nvps = encode(value);
				task.setParams(nvps);
			}else {
				// Every key of value becomes its own pair, added to the same list that addParam
				// fills.
				JSONObject obj = JSONObject.parseObject(value);
				Set<String> objKeys = obj.keySet();
				for (String key : objKeys) {
					params.add(new BasicNameValuePair(key, obj.getString(key)));
				}
				// Secured without the channel still sends the pairs as plain form values.
				if (secured) {
					if (ChannelConfig.isUseChannel()) {
						if(Log.isDebug()) {
							android.util.Log.i("ajax", "走安全通道 yes");
						}
						task.setParams(encode(params));
					} else {
						task.setParams(params);
						if(Log.isDebug()) {
							android.util.Log.d("ajax", "不 走安全通道 no");
						}
					}
				} else {
					task.setParams(params);
				}
			}
		}

		task.setPostXml(postxml, rootElement, heads, xmlPrefix);
		task.setFiles(getFiles());
		task.request(new NetCallBack() {
			@Override
			public void callBack(NetResult result) {
				// A null result is reported as failure with code "403" and a timeout message.
				if(result == null) {
					EventManager.callBack(context, getModelId() + "onFailure", "403", "The request timed out");
                } else {
                	Log4j.debug("ajax请求返回状态码：" + result.getCode());
					if ("CHANNELTIMEOUT".equals(result.getStringData())) {
						EventManager.callBack(context, getModelId() + "onFailure", EventManager.getArgs(""));
					} else {
						String data = null;
						if (secured) {
							data = decode(result.getBytes());
						} else {
							data = result.getStringData();
							if (postxml) {
								Log4j.debug("xml2json", "转换前：" + data);
								// Any text before the first "<" is dropped before XML is turned
								// into JSON; a response with no "<" is handed on as it is.
								int pre = data.indexOf("<");
								if (pre >= 0) {
									data = data.substring(pre);
									data = JsonUtil.xml2JSON(data);
								}
							}
						}
						if (Log.isDebug()) {
							android.util.Log.d("ajax", "responseText:" + data);
						}
						// Stored before the status check, so getResponseText holds the reply for
						// failing status codes too.
						responseText = data;
						// Success data is wrapped by EventManager.getArgs; failure passes the
						// status code and the raw text.
						if (result.getCode() == Constants.HTTP_STATUS_OK) {
							data = EventManager.getArgs(data);
							EventManager.callBack(context, getModelId() + "onSuccess", data);
						} else {
							EventManager.callBack(context, getModelId() + "onFailure", result.getCode(), data);
						}
					}
				}
			}
		});
	}

}
