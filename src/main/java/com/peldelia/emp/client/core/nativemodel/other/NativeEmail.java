/*
 * Collects email fields from model properties during render, and on show opens the system chooser
 * for a plain-text send intent that carries the recipients, copies, subject and body.
 */
package com.peldelia.emp.client.core.nativemodel.other;

import android.content.Intent;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.Serializable;

/**
 * 该类用于实现邮件调用
 */
public class NativeEmail extends BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 收件人地址
	 */
	private String to = "";

	/**
	 * 抄送地址
	 */
	private String cc = "";

	/**
	 * 密送
	 */
	private String bcc = "";

	/**
	 * 标题
	 */
	private String subject = "";

	/**
	 * 内容
	 */
	private String body = "";

	public NativeEmail(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {

	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void render() {
		super.render();
		setTo(getProperty("to"));
		setCc(getProperty("cc"));
		setBcc(getProperty("bcc"));
		setSubject(getProperty("subject"));
		setBody(getProperty("body"));

		Log4j.debug("devuser", "url");
	}

	/**
	 * Null is ignored, so a property that is absent during render leaves the earlier value in
	 * place, and every field starts as an empty string.
	 */
	public void setBcc(String bcc) {
		if (bcc != null) {
			this.bcc = bcc;
		}
	}

	public void setBody(String body) {
		if (body != null) {
			this.body = body;
		}
	}

	public void setCc(String cc) {
		if (cc != null) {
			this.cc = cc;
		}
	}

	public void setSubject(String subject) {
		if (subject != null) {
			this.subject = subject;
		}
	}

	public void setTo(String to) {
		if (to != null) {
			this.to = to;
		}
	}

	@Override
	public void setValue(String newValue) {

	}

	/**
	 * 该方法用于启动跳转界面
	 */
	public void show() {
		Log4j.debug("baseauth", "打开邮件");
		String[] tos = new String[] {};
		if (to != null && !"".equals(to)) {
			tos = to.split(";");
		}
		String[] ccs = new String[] {};
		if (cc != null && !"".equals(cc)) {
			ccs = cc.split(";");
		}

		String[] bccs = new String[] {};
		if (bcc != null && !"".equals(bcc)) {
			bccs = bcc.split(";");
		}

		// Addresses go in as string arrays, the form that EXTRA_EMAIL, EXTRA_CC and EXTRA_BCC
		// expect.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.putExtra(android.content.Intent.EXTRA_CC, ccs);
		intent.putExtra(android.content.Intent.EXTRA_BCC, bccs);
		// Wrapping the intent in a chooser lets the user pick which mail app handles it.
		context.startActivity(Intent.createChooser(intent, "请选择邮件发送软件"));
	}

}
