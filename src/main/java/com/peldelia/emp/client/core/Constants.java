/*
 * Shared constants: status codes, message IDs, server request paths, HTTP method and encoding
 * names, encryption algorithm names, WeChat OAuth URL templates and drawable folder names.
 */
package com.peldelia.emp.client.core;

/**
 * 常量.
 * 
 */
public class Constants {
	
	//stats: 1 正在执行  2执行完成     3执行失败
	public enum PROGRESS_STATUS {
		/**
		 * value returns each status's numeric code: 1 running, 2 completed, 3 failed.
		 */
		RUNNING(1),
		COMPLETED(2),
		FAILURE(3);
		private int status;
		private PROGRESS_STATUS(int status) {
			this.status = status;
		}
		public int value() {
			return status;
		}
	}
	
	// 模板更新
	public enum UPDATE_TIGGER {
		/**
		 * value returns the same text as the constant's name.
		 */
		INIT("INIT"), PORTAL("PORTAL");
		private String trigger;
		private UPDATE_TIGGER(String trigger) {
			this.trigger = trigger;
		}
		public String value() {
			return trigger;
		}
	}
	
	public static final int CHANNEL_RESULT_ERROR = 2999;
    
    public static final int INIT_MESSAGE_SELF_CHECK_COMPLETED = 1100;
    
    public static final int INIT_MESSAGE_CHANNEL_COMPLETED = 1110;
	
    public static final int INIT_MESSAGE_UPDATE_SINGLE_COMPLETED = 1150;
    
    public static final int INIT_MESSAGE_UPDATE_ALL_COMPLETED = 1151;
    
	/**
	 * Not final, so it can change at run time; ECNTYPE and DPI_CODE are likewise mutable.
	 */
	public static String DATABASE_NAME = "emp.db";
	
	/**
	 * Server paths start with a slash and carry no host or protocol.
	 */
	public static final String APPLIST_SERVER_PATH = "/mobile/appList";
	
	// 渠道协议路径地址
	public static final String CHANNEL_AGREEMENT_PATH = "/mobile/shake";
	
	// 客户端更新地址
	public static final String CLIENT_UPDATE_SERVER_PATH = "/mobile/clientUpdate";
	
	// 设备信息地址
	public static final String DEVICE_INFO_URL = "/mobile/device";
	
	public static String ECNTYPE = "utf-8";
	
	public static final int HTTP_STATUS_OK = 200;
	
	// 本地调试时请求返回值判断参数
	public static final String DEBUG_REQUEST_SUCCESS = "success";
	
	// 本地调试时请求参数名
	public static final String DEBUG_POST_VAR_NAME = "data";

	/**
	 * Method names are lower case.
	 */
	public static final String HTTP_METHOD_GET = "get";

	public static final String HTTP_METHOD_POST = "post";
	
	public static final String EMP_INSTALL_ROOT = "empInstallRoot";
	
	public static final String ASSETS_APPS_DIR = "systemTemplate/apps";
	
	public static final String ASSETS_TEMPLATE_DIR = "systemTemplate/template";
	
	public static final String PUSH_REGIST_URL = "/mobile/pushRegister";
	
	public static final String PROTOCAL_HTTP = "http://";
	
	public static final String PROTOCAL_HTTPS = "https://";
	
	public static final String UTF8 = "UTF8";
	
	// 消息处理完成事件ID
	public static final int HANDLE_MESSAGE_COMPLETED = 1001;
	
	// 消息处理出错事件ID
	public static final int HANDLE_MESSAGE_ERROR = 9999;
	
	public enum BOOLEAN {
		/**
		 * value returns the primitive each constant wraps.
		 */
		TRUE(true), FALSE(false);
		private boolean b;
		private BOOLEAN(boolean b) {
			this.b = b;
		}
		public boolean value() {
			return b;
		}		
	}
	
	public static final String ENCRYPT_ALGORITHM_DES = "DES";
	
	public static final String ENCRYPT_ALGORITHM_AES = "AES";
	
	public static final String ENCRYPT_POST_PARAM = "data";
	
    public static final String ACTION_LOGIN_WX="action_login_wx";
	
	public static final String STATE_LOGIN_WX="sampleapp_login_wx";

	  
	/**
	 * Format template with three %s slots filled in order by app id, secret and authorization
	 * code, for example through String.format.
	 */
	public static final String URL_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
	  
	/**
	 * Two %s slots: access token, then open id.
	 */
	public static final String URL_USER = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	
	/**
	 * Drawable folder names, one per screen density.
	 */
	public static final String DPI_LDPI = "drawable-lhdpi";
	
	public static final String DPI_MDPI = "drawable-mhdpi";
	
	public static final String DPI_HDPI = "drawable-hdpi";
	
	public static final String DPI_XHDPI = "drawable-xhdpi";
	
	/**
	 * Starts at 0.
	 */
	public static int DPI_CODE = 0;
}
