package com.peldelia.emp.client.core.nativemodel.interf;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

/**
 * A page object created from the JS JSON tree: its id, type, tag and the properties it was built with.
 */
public interface IModel extends Serializable {

	/**
	 * The id also prefixes event names, e.g. an id "d1" gives "d1onChange" in NativeDate.
	 */
	public String getModelId();

	public JSONObject getProperties();

	public String getTag();

	public String getType();

	public void setModelId(String id);

	public void setProperties(JSONObject properties);

	public void setTag(String tag);

	public void setType(String type);

}
