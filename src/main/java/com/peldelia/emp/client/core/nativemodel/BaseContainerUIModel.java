/*
 * Keeps child widget models in a list that mirrors the views of a ViewGroup. Adding from JSON
 * builds the child through the activity, inserts it into the list, renders it and attaches its
 * view at the same index. Adding an existing model only updates the list; its view is attached
 * later when render() renders each child and appends its view in list order. Subclasses supply
 * createLayoutParams and must call setViewGroup before any call that touches the view group,
 * because those calls use it directly.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseContainerUIModel extends BaseWidgetModel {
    List<BaseWidgetModel> children = new ArrayList<BaseWidgetModel>();
    ViewGroup             viewGroup;

    public BaseContainerUIModel(BaseActivity activity) {
        super(activity);
    }

    /**
     * Inserting into the list before rendering and using the same position for addView keeps list
     * indices and view indices aligned.
     */
    public void add(JSONObject child, int position) {
        try {
            BaseWidgetModel basWidget = (BaseWidgetModel) context.createUIModel(child, null);
            add(basWidget, position);
            basWidget.setParent(this);
            basWidget.render();
            getViewGroup().addView(basWidget.getNativeWidget(), position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends at the end, e.g. with 3 children the new one goes to index 3.
     */
    public void add(BaseWidgetModel basWidget) {
        add(basWidget, getChildren().size());
    }

    public void add(BaseWidgetModel basWidget, int position) {
        children.add(position, basWidget);
        basWidget.setParent(this);
    }

    /*
     * data:{"position":0,"childJson":{childJson}}
     */
    public void add(String data) {
        // A null parse result is ignored, so nothing is added.
        JSONObject dataObj = JSONObject.parseObject(data);
        if (dataObj != null) {
            // With "position", the child JSON is read from "childJson" and inserted at that index,
            // e.g. {"position":0,"childJson":{...}} puts it first; without it, the whole object is
            // the child JSON and is appended.
            if (dataObj.containsKey("position")) {
                int position = dataObj.getInteger("position");
                JSONObject childJsonObj = dataObj.getJSONObject("childJson");
                this.add(childJsonObj, position);
            } else {
                this.add(dataObj, getChildren().size());
            }
        }
    }

    abstract public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel basWidget);

    public List<BaseWidgetModel> getChildren() {
        return children;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    /**
     * The model is removed from the list by equality, and its native view is detached separately.
     */
    public void remove(BaseWidgetModel basWidget) {
        children.remove(basWidget);
        getViewGroup().removeView(basWidget.getNativeWidget());
    }

    /**
     * Removes only the first child whose id matches.
     */
    public void remove(String basWidgetId) {
        int iSize = children.size();
        for (int i = 0; i < iSize; i++) {
            BaseWidgetModel child = children.get(i);
            if (child.getModelId().equals(basWidgetId)) {
                remove(children.get(i));
                // The loop must stop here because removal shrinks the list, leaving iSize stale.
                break;
            }
        }
    }

    public void removeAll() {
        children.clear();
        getViewGroup().removeAllViews();
    }

    @Override
    public void render() {
        super.render();
        // Children are rendered before their views are added, so each native widget exists by the
        // time addView runs.
        int iSize = children.size();
        for (int i = 0; i < iSize; i++) {
            children.get(i).render();
            getViewGroup().addView(children.get(i).getNativeWidget());
        }
        // The click listener is added only for a relative position or a negative top or left
        // margin.
        if ("relative".equals(getFinalProperty("position")) || getMarginTop().startsWith("-")
        || getMarginLeft().startsWith("-")) {
            // if panel:position:relative then set clickListener send onClick event.
            getNativeWidget().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback name is the model id followed by "onClick", passed an empty
                    // JSON array as arguments, before the gesture handler gets the same event.
                    EventManager.callBack(context, getModelId() + "onClick", "[]");
                    myGesture.dealEvent("onClick");
                    //清楚重复onClick事件
                    if(EventManager.eventMaps.keySet().size() == 1){
                    	EventManager.resetEventMaps();
                    }
                }
            });
        }
    }

    /**
     * Replaces the list reference only; views already in the view group are left as they are.
     */
    public void setChildren(List<BaseWidgetModel> children) {
        this.children = children;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

}
