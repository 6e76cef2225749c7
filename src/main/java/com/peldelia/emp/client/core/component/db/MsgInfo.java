/*
 * Holds one msginfo row. insert and updateOneData copy its fields into ContentValues, and
 * ConvertToMsgInfo fills a fresh instance for each cursor row. Every field except id is a String,
 * including rcvTime, which is stored as given.
 */
package com.peldelia.emp.client.core.component.db;

/**
 * 用于推送消息存储
 *
 */
public class MsgInfo {
	//数据ID
	private int id = -1;
	//消息ID
	private String msgId;
	//tokenId
	private String tokenId;
	//推送的短消息
	private String alertMsg;
	//消息体
	private String msg;
	//接收时间
	private String rcvTime;
	//消息类型
	private String type;
	

	public String getAlertMsg() {
		return alertMsg;
	}
	public int getId() {
		return id;
	}
	public String getMsg() {
		return msg;
	}
	public String getMsgId() {
		return msgId;
	}
	public String getRcvTime() {
		return rcvTime;
	}
	public String getTokenId() {
		return tokenId;
	}
	public String getType() {
		return type;
	}
	
	public void setAlertMsg(String alertMsg) {
		this.alertMsg = alertMsg;
	}
	/**
	 * Only ConvertToMsgInfo sets this, from _id. Objects built for insert keep -1, since insert
	 * never writes the id.
	 */
	public void setId(int id) {
		this.id = id;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public void setRcvTime(String rcvTime) {
		this.rcvTime = rcvTime;
	}
	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
	public void setType(String type) {
		this.type = type;
	}
	@Override
	public String toString() {
		// Includes id, so a printed -1 shows an object that was not loaded from the table.
		return "{id:"+id+", msgId:" + msgId + ", tokenId:"
				+ tokenId + ", alertMsg:" + alertMsg + ", msg:" + msg
				+ ", rcvTime:" + rcvTime +  ", type:" + type +  "}";
	}
}
