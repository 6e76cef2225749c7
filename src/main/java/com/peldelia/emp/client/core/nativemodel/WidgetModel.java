/*
 * Holds a widget's JSON properties together with its id, type, tag and owning activity. The typed
 * property getters catch any Throwable and return null, so a missing key, a null properties object
 * and a failed conversion all look the same to callers. setProperty writes into the same
 * properties object that getProperties returns, so changes are visible to every holder of that
 * reference.
 */
package com.peldelia.emp.client.core.nativemodel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;

public class WidgetModel implements IModel {
    private static final long serialVersionUID = -7249603785316006616L;
    /**
     * Starts null and must be set through setProperties before any property read can return a
     * value.
     */
    protected JSONObject      properties       = null;
    protected JSONObject      defaultProperties = null;
    protected String          modelId        = null;
    protected String          type           = null;
    protected String          tag            = null;
    protected BaseActivity    context        = null;

    public BaseActivity getContext() {
        return context;
    }

    @Override
	public String getModelId() {
        return modelId;
    }

    @Override
	public JSONObject getProperties() {
        return properties;
    }

    /**
     * Any failure, including a null properties object, yields null rather than an exception.
     */
    public String getProperty(String field) {
        String ret = null;
        try {
            ret = properties.getString(field);
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }

    public JSONArray getPropertyJSONArray(String field) {
        JSONArray ret = null;
        try {
            // A value that cannot be read as a JSON array also returns null here.
            ret = properties.getJSONArray(field);
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }

    public JSONObject getPropertyJSONObject(String field) {
        JSONObject ret = null;
        try {
            ret = properties.getJSONObject(field);
        } catch (Throwable t) {
            ret = null;
        }
        return ret;
    }

	@Override
	public String getTag() {
		return tag;
	}

	@Override
	public String getType() {
		return type;
	}

    public void setContext(BaseActivity context) {
        this.context = context;
    }

    @Override
	public void setModelId(String id) {
        modelId = id;
    }

    @Override
	public void setProperties(JSONObject properties) {
        this.properties = properties;
    }

    /**
     * Unlike the getters, this does not swallow the failure: a JSONException from put is rethrown
     * as an unchecked RuntimeException.
     */
    public void setProperty(String field, String fieldValue) {
        try {
            properties.put(field, fieldValue);
        } catch (JSONException e) {
            throw new RuntimeException("Model's properties is null");
        }
    }

    @Override
	public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
	public void setType(String type) {
        this.type = type;
    }
}
