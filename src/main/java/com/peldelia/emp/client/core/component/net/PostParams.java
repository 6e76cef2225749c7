package com.peldelia.emp.client.core.component.net;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Post请求参数，按加入顺序保存
 */
public class PostParams {

	private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

	/**
	 * Instances are made only through create().
	 */
	private PostParams() {
	}

	public static PostParams create() {
		return new PostParams();
	}

	/**
	 * A repeated name is kept as a second pair. Pairs stay in the order they were added.
	 */
	public void addParams(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The list itself, not a copy: HttpTask sends what it holds.
	 */
	public ArrayList<NameValuePair> getParams() {
		return params;
	}
}
