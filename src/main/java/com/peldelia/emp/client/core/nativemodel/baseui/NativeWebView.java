/*
 * Wraps an Android WebView as a widget model whose properties choose what it shows: a remote URL,
 * a local or asset page, or inline HTML. render reads the properties in a fixed order and hands
 * each to a setter, and creatUi must run first because every setter uses the WebView it creates.
 * Remote loads first copy the URL's stored cookies into the WebView. Page finish, load errors and
 * file-download progress are reported through EventManager under event names made of the model id
 * plus a suffix. Download links ask the user to confirm, fetch the file on background threads and
 * then open it through the capacity bridge.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.downfile.DownFile;
import com.peldelia.emp.client.core.component.downfile.DownFileProcess;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.imple.CookieStoreManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 组件模型类，对应的原生组件对象是Webview
 *
 */
public class NativeWebView extends BaseWidgetModel implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Null until creatUi runs; every other method that touches the view dereferences it, so
	 * calling them earlier throws.
	 */
	private WebView nativeView = null;
	public NativeWebView(BaseActivity context) {
		super(context);
	}

	/**
	 * Copies the WebView's cookies for remoteUrl into the store that CookieStoreManager keeps for
	 * that URL, splitting the header on ";" and then each pair on "=".
	 */
	private void dealCookie(String remoteUrl){
		CookieStore cookieStore = CookieStoreManager.getCookieStore(remoteUrl);
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(remoteUrl);
		Log.i("cookie","webview加载完成后同步 cookie:"+cookie);
		if(cookie != null){
			try {
				String domain = new URL(remoteUrl).getHost();
				String[] kvs = cookie.split(";");
				for(int i=0;i<kvs.length;i++){
					String[] cks = kvs[i].split("=");
					// Pairs with no "=" or with more than one "=" (for example "a=b=c") are
					// skipped rather than stored.
					if(cks.length==2){
						BasicClientCookie c = new BasicClientCookie(cks[0], cks[1]);
						c.setDomain(domain);
						String url = new URL(remoteUrl).getPath();
						if (url != null) {
                            // getPath is either empty or starts with "/", so for "/app/page" the
                            // first slash is at index 0 and url becomes "", giving the cookie path
                            // "/".
                            if (url.indexOf("/") != -1) {
                                url = url.substring(0, url.indexOf("/"));
                            } else {
                                url = "";
                            }
                        }
						c.setPath("/"+url);
						cookieStore.addCookie(c);
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Opens a connection to find the name of the file to download, following redirects through
	 * conn.getURL(), and returns the Content-Disposition header when present, otherwise the file
	 * part of the final URL. It returns null for null or empty input, and "" if the connection
	 * fails.
	 */
	private String getReallyFileName(String remoteUrl) {
		String RealFileResponse = "";
		URL url = null;
		if (remoteUrl != null && remoteUrl.length() >= 1) {
			HttpURLConnection conn = null;
			try {
				url = new URL(remoteUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// Reading the response code forces the request to complete, so the header and the
				// final URL below come from the actual response.
				conn.getResponseCode();
				url = conn.getURL();
				RealFileResponse = conn.getHeaderField("Content-Disposition");
				if (RealFileResponse == null || RealFileResponse.length()<1) {
					RealFileResponse = url.getFile();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally{
				if(conn!=null){
					conn.disconnect();
				}
			}
		} else {
			RealFileResponse = null;
		}
		return RealFileResponse;
	}
	
	/**
	 * Makes every link load in this same view and cancels any load that reports an SSL error.
	 */
	private class MyWebViewClient extends WebViewClient {
		  // 重写该方法当前WebView将重定向的URL
		  // 比如：若新链接有镖该页面中打开新的链接，或者点击其他新链接都将跳入该方法中
		  @Override
		  public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		   view.loadUrl(url);
		   return true;
		  }
		  
		  @Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
		                              SslError error) {
		    handler.cancel();
		}

	}
	
	private void setScaleEnable(String isEnable){
		if(Tools.isStrEmpty(isEnable)){
			return;
		}
		// Any value other than "true" in any letter case parses to false and turns the zoom
		// controls off.
		boolean backValue = Boolean.parseBoolean(isEnable);
		WebSettings settings = this.nativeView.getSettings();
		settings.setBuiltInZoomControls(backValue);
	}
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void creatUi() {
		nativeView = new WebView(this.context);
		this.setNativeWidget(nativeView);
		final WebSettings webSettings = nativeView.getSettings();
		webSettings.setAllowFileAccess(true);//设置可以访问文件
		webSettings.setDomStorageEnabled(true);//启用DOM Storage API
		webSettings.setJavaScriptEnabled(true);//启用Java Script
		webSettings.setBlockNetworkImage(false);//可以下载图片
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		
        // WebViewClient settings, scroll bars, the download listener and the JavaScript bridge are
        // all attached here before any page is loaded by render.
        MyWebViewClient myWebViewClient = new MyWebViewClient();
        nativeView.setWebViewClient(myWebViewClient);
		nativeView.setHorizontalScrollBarEnabled(false);//滚动条
		nativeView.setVerticalScrollBarEnabled(false);
		nativeView.setDownloadListener(new MyWebViewDownLoadListener());//混合模式支持下载
		// Published to pages as window.Emp, so page script can call Emp.execute(script) to hand a
		// script to the activity's JavaScript engine.
		Object empJs = new Object(){
			@JavascriptInterface
			public void execute(String script){
		    	    (NativeWebView.this.context instanceof BaseActivity
		    	    		? NativeWebView.this.context.getJavascriptEngine() : null).evaluate(script);
			}
		};
		nativeView.addJavascriptInterface(empJs, "Emp");
		// The WebView was built with this.context, so this cast yields that activity, which is
		// captured for the event callbacks below.
		final Activity act = (Activity)NativeWebView.this.nativeView.getContext();
		WebViewClient weblisenter = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// With model id "web1" the event is named "web1onFinished"; the load-error event
				// is "web1onFailured" and carries the error description.
				EventManager.callBack(act, NativeWebView.this.getModelId()+"onFinished", "");
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				EventManager.callBack(act, NativeWebView.this.getModelId()+"onFailured", EventManager.getArgs(description));
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
				handler.cancel();
			}

			};
		nativeView.setWebViewClient(weblisenter);
	}

	/**
	 * 执行javascript语句
	 * @param expression 执行javascript语句
	 */
	public void execute(String expression) {
		// Runs the expression in the current page by loading it as a javascript: URL.
		this.nativeView.loadUrl("javascript:"+expression);
	}

	@Override
	public String getValue() {
		return null;
	}

	public void goBack() {
		this.nativeView.goBack();
	}

	public void goForward() {
		this.nativeView.goForward();
	}

	public void refresh() {
		this.nativeView.reload();
	}
	
	/** 视图渲染*/
	public void render(){
		super.render();
		//1.设置背景图片属性
		String backgroundImage = this.getProperty("backgroundImage");
		this.setBackgroundImage(backgroundImage);
		//2.设置URL属性
		String url = this.getProperty("url");
		this.setUrl(url);
		//3.设置LoadData属性
		String loadData = this.getProperty("loadData");
		this.setLoadData(loadData);
		//4.设置value属性
		String value = this.getProperty("value");
		this.setValue(value);
		String enableScale = this.getProperty("enableScale");
		this.setScaleEnable(enableScale);
	}
	
	/**
	 * @param imagePath 背景图片路径
	 */
	@Override
	public void setBackgroundImage(String imagePath) {
		if(Tools.isStrEmpty(imagePath)){
			return;
		}
		this.setProperty("backgroundImage", imagePath);
		// The colour is cleared to transparent (0) first so that only the image drawable shows
		// behind the page.
		nativeView.setBackgroundColor(0);
		nativeView.setBackgroundDrawable(ImageUtil.bitmap2Drawable(ImageUtil.getBitmapFromSrc(imagePath)));
	}
	
	/**
	 * @param httpUrl 所需打开的连接
	 */
	public void setHttpUrl(String httpUrl) {
		if(httpUrl==null){
			return;
		}
		//设置cookie
		ConnCookie.syncToWebview(this.context, 
				CookieStoreManager.getCookieStore(httpUrl), httpUrl);
		nativeView.loadUrl(httpUrl);
		this.setProperty("httpUrl", httpUrl);
	}
	
	/**
	 * 加载HTMLData
	 */
	public void setLoadData(String htmlData) {
		if(htmlData == null || "".equals(htmlData)) {
			return;
		}
		// The content is passed with a text/html UTF-8 MIME type and a null encoding, then
		// reloaded.
		this.nativeView.loadData(htmlData, "text/html; charset=UTF-8", null);
		this.nativeView.reload();
	}

	/**
	 * @param localUrl 所需打开的连接
	 */
	public void setLocalUrl(String localUrl) {
		if(localUrl==null){
			return;
		}
		nativeView.loadUrl(localUrl);
		this.setProperty("localUrl", localUrl);
	}

	/**
	 * 设置URL属性
	 * @param url
	 */
	public void setUrl(String url){
		if (Tools.isStrEmpty(url)) {
            return;
        }
		if (!(url.startsWith("http")) && !(url.startsWith("/"))) {
            url = ResourceManager.getResourcePathFromSrcForWebview(url);
            // Resource paths come back with a "file:" prefix, which must be stripped before the
            // file-system existence check.
            if (!FileUtil.isFileExist(url.replace("file:", ""))) {
                url = ResourceManager.convertWebviewHtmlToAssetPath(url);
            }
            this.setLocalUrl(url);
        } else {
            url = ResourceManager.getRemoteSrc(url);
            this.setHttpUrl(url);
        }
	}
	
	/**
	 * 设置value属性
	 */
	@Override
	public void setValue(String value) {
		if(value != null){
			// A value starting with "http" is loaded as a URL; any other value is loaded as inline
			// HTML, which skips an empty string.
			if (value.startsWith("http")){
				this.setHttpUrl(value);
			}else{
				this.setLoadData(value);
			}
			super.setValue(value);
		}
	}

	public void stop() {
		this.nativeView.stopLoading();
	}

	/**
	 * Asks the user to confirm each download; on "是" it shows a toast and starts a thread that
	 * resolves the file name over the network and then starts another thread that runs DownFile
	 * into the download directory.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
	    @SuppressWarnings("deprecation")  
	    @Override  
	    public void onDownloadStart(final String url, final String userAgent, String contentDisposition,  
	                                String mimetype, long contentLength) {
	    	String displayUrl = "正在准备下载并打开文件"; 
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NativeWebView.this.context).setTitle(displayUrl)
	        		.setMessage(
	                        "确定吗？").setPositiveButton("是",
	                        new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface dialog,
	                                    int which) {
	                                dialog.dismiss();
	                                new Thread(new Runnable() {	
	                            		@Override
	                            		public void run() {
	                                    	String remoteUrl = url;
	                                    	String filePath = getReallyFileName(remoteUrl);
	                                    	// Keeps the text after the last "/", so "/docs/a.pdf"
	                                    	// gives "a.pdf"; quotes and semicolons are then
	                                    	// removed.
	                                    	int index = filePath.lastIndexOf("/");
	                                    	String filename = filePath.substring(index+1);
	                                    	filename = filename.replace("\"", "");
	                                    	filename = filename.replace(";", "");
	                                    	String localPath = ResourceManager.getDownLoadDir()+filename;
	                                    	new DownFile(NativeWebView.this.context,remoteUrl,localPath,new DownFileProcess(){
	                            	    	   @Override
	                            	    	   public void loading(int curSize,int totalSize){
	                            	    		   Log4j.debug("正在下载："+curSize+" "+totalSize);
	                            	    		   // Progress, failure and success are sent as events
	                            	    		   // named by the model id plus "loading", "onFailure"
	                            	    		   // and "onSuccess".
	                            	    		   EventManager.callBack(NativeWebView.this.context, NativeWebView.this.getModelId()+"loading", curSize, totalSize);
	                            	    	   }
	                            	    	   @Override
	                            	    	   public void onFailure(int status,String errorMsg){
	                            	    		   EventManager.callBack(NativeWebView.this.context, NativeWebView.this.getModelId()+"onFailure", errorMsg, status);
	                            	    	   }
	                            	    	   @Override
	                            	    	   public void onSuccess(File file){
	                            	    		   EventManager.callBack(NativeWebView.this.context, NativeWebView.this.getModelId()+"onSuccess", EventManager.getArgs(file.getName()));
	                            	    		   BaseCapacityBridge baseCapacity = new BaseCapacityBridge(NativeWebView.this.context);
	                            	    		   JSONObject fileObj = new JSONObject();
	                            	    		   // The bridge receives
	                            	    		   // {"file":{"filename":localPath}} and opens the
	                            	    		   // downloaded file.
	                            	    		   fileObj.put("filename", localPath);
	                            	    		   JSONObject jsonobj = new JSONObject();
	                            	    		   jsonobj.put("file", fileObj);
	                            	    		   baseCapacity.openFile(jsonobj);
	                            	    	   }
	                            		   }).start(); 
	                            		}
	                                }).start();
	                                Toast.makeText(NativeWebView.this.context, "正在下载文件，请稍后", Toast.LENGTH_SHORT).show();
	                            }
	                        }).setNegativeButton("否", null);
	        alertDialog.show();
	    }  
	}  

}
