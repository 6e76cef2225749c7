/*
 * Shares text, an image or a web page link to WeChat from page-supplied JSON. The constructor
 * creates the WeChat API object with the app key from metadata. It also registers a one-shot
 * receiver for the "onWebchatResponse" broadcast, limited to senders holding the package's
 * WECHAT_RESULT permission. share resolves the "image" field to a Bitmap from assets, the file
 * system or an http URL, then picks the scene. It then dispatches by "type" to one of three
 * builders, which all end in sendTo. The share outcome returns later as a broadcast, and the
 * receiver forwards it once to the page.
 */
package com.peldelia.emp.client.core.component.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ShareBridge extends BaseBridge {

	private BaseActivity context;
	IWXAPI api;

	/**
	 * Metadata key under which the WeChat app id is looked up.
	 */
	public static final String WXAPI_KEY = "webchat_key";

	public ShareBridge(BaseActivity mContext) {
		super(mContext);
		context = mContext;
		// 注册到微信
		api = WXAPIFactory.createWXAPI(context,
				ShareUtil.getMetaInfo(mContext, WXAPI_KEY));

		registReceiveWebchatResponse();
	}

	// 表明唯一性
	private String buildTransaction(final String type) {
		// Produces the type followed by the millisecond clock value, for example "img" plus that
		// number. A null type gives the number alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 分享结果回调
	private void registReceiveWebchatResponse() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("onWebchatResponse");
		MyBroadcast myBroadcast = new MyBroadcast();
		// Passing this permission means only broadcasts from senders that hold it reach the
		// receiver.
		context.registerReceiver(myBroadcast, filter,
				context.getPackageName() + ".permission.WECHAT_RESULT", null);
	}

	// 发送图片
	private void sendImageToWebchat(Bitmap bitmap, final int scene) {
		WXImageObject imgObj = new WXImageObject(bitmap);
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置缩略图
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		bitmap.recycle();
		msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);

		sendTo("img", msg, scene);
	}

	// 发送图文
	private void sendNewsToWebchat(String url, String title, String content,
			Bitmap bitamp, final int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = content;

		// 设置缩略图
		Bitmap thumb = Bitmap.createScaledBitmap(bitamp, 100, 100, true);
		bitamp.recycle();
		msg.thumbData = ShareUtil.bmpToByteArray(thumb, true);

		sendTo("webpage", msg, scene);
	}

	// 发送文字
	private void sendTextToWebchat(String text, int scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The text is also used as the message description.
		msg.description = text;

		sendTo("text", msg, scene);
	}

	// 发送
	private void sendTo(String type, WXMediaMessage msg, int scene) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction(type);
		req.message = msg;
		req.scene = scene;

		// This only dispatches the request; the result arrives through the registered broadcast.
		api.sendReq(req);

	}

	public void share(JSONObject data) {
		Bitmap b = null;
		// The default is the chat session. A "scene" value of "timeline" or "favorite" switches
		// it, and any other value keeps the session.
		int scene = SendMessageToWX.Req.WXSceneSession;
		Log4j.debug("share", "数据" + data.toJSONString());
		String title = JsonUtil.getJsonString(data, "title");
		String content = JsonUtil.getJsonString(data, "content");
		String url = JsonUtil.getJsonString(data, "url");
		String image = JsonUtil.getJsonString(data, "image");
		String s = JsonUtil.getString(data, "scene");
		int type = JsonUtil.getInt(data, "type");

		// After resolution, a path that is neither http nor an existing file is treated as an
		// asset. If that asset cannot be opened, "apps.png" from assets is used. If that also
		// fails, b stays null.
		image = ResourceManager.getResourcePathFormRes(image);
		if (!image.startsWith("http") && !FileUtil.isFileExist(image)) {
			File f = new File(ResourceManager.getSdcarDir() + "mobile/");
			if (!f.exists()) {
				// mkdir creates only the last directory level, so the SD card directory itself
				// must already exist.
				f.mkdir();
			}
			InputStream in = null;
			image = ResourceManager.convertToAssetPath(image);
			try {
				in = AppManager.getApp().getAssets().open(
						image.replace("assets://", ""));
			} catch (IOException e) {
				try {
					in = AppManager.getApp().getAssets().open("apps.png");
				} catch (IOException e1) {
					// 没有可用的默认图片
				}
			}

			if (in != null) {
				b = BitmapFactory.decodeStream(in);
			}
		}
		// This is reached with b still null either for an existing local file or when the asset
		// branch produced no bitmap.
		if (b == null && !image.startsWith("http")) {
			b = BitmapFactory.decodeFile(image);
		}

		// The image is downloaded on the calling thread. A malformed URL or an IO error leaves b
		// as it was.
		if (image.startsWith("http")) {
			URL resourceUrl;
			try {
				resourceUrl = new URL(image);
				InputStream is = resourceUrl.openStream();
				b = BitmapFactory.decodeStream(is);
			} catch (MalformedURLException e) {
			} catch (IOException e) {
			}
		}

		if ("timeline".equals(s)) {
			scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if ("session".equals(s)) {
			scene = SendMessageToWX.Req.WXSceneSession;
		} else if ("favorite".equals(s)) {
			scene = SendMessageToWX.Req.WXSceneFavorite;
		}

		// Type 0 sends the content as text, 1 sends the image, and 2 sends a web page card. Any
		// other value sends nothing.
		if (type == 0) {
			sendTextToWebchat(content, scene);
		} else if (type == 1) {
			sendImageToWebchat(b, scene);
		} else if (type == 2) {
			sendNewsToWebchat(url, title, content, b, scene);
		}

	}

	// 每次分享新建一个桥，各自的接收者只回调一次结果
	private class MyBroadcast extends BroadcastReceiver {

		/**
		 * Lets the receiver act only on the first broadcast, and it unregisters itself during that
		 * same call.
		 */
		private boolean answered = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			if (answered) {
				return;
			}
			answered = true;
			ShareBridge.this.context.unregisterReceiver(this);
			// A missing retCode extra becomes -1, and both values are forwarded to the page under
			// "onWebchatResponse".
			int resultCode = intent.getIntExtra("retCode", -1);
			String retMsg = intent.getStringExtra("retMsg");

			EventManager.callBack(ShareBridge.this.context,
					"onWebchatResponse", resultCode, retMsg);
		}

	}
}
