/*
 * Holds one msgconfig row. DBAdapter's convert helpers fill it field by field, and insertConfig
 * reads it back into ContentValues. toString prints every field except id.
 */
package com.peldelia.emp.client.core.component.db;

public class MsgConfig {
	//数据ID
	private int id = -1;
	//应用id
	private String appId;
	//推送消息类型
	private String msgType ;
	//url
	private String url ;
	//audio
	private String audio;
	//notify的类型
	private String notifyType;
	public String getAppId() {
		return appId;
	}
	public String getAudio() {
		return audio;
	}
	public int getId() {
		return id;
	}

	public String getMsgType() {
		return msgType;
	}
	/**
	 * get notify type
	 * @return
	 */
	public String getNotifyType(){
		return notifyType;
	}

	public String getUrl() {
		return url;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	/**
	 * Called only with the _id column when a row is read. insertConfig never writes id, so -1
	 * marks a config that was not loaded from the table.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public void setNotifyType(String notifyType){
		this.notifyType = notifyType;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	@Override
	public String toString() {
		return "MsgConfig [appId=" + appId + ", msgType=" + msgType + ", url="
				+ url + ", audio=" + audio + ", notifyType=" + notifyType + "]";
	}
}
