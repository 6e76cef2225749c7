/*
 * A serializable record for one activity on the application stack: the activity class to start, a
 * type string, a used flag and the page it shows. StartUpActivity and BaseGroupActivity mark a
 * model used when they take it, and gotoPage and loadEntryPage set its page url before pushing it.
 */
package com.peldelia.emp.client.core.activitys;

import java.io.Serializable;

/**
 * 做为activities的容器
 */
public class ActivityModel implements Serializable {

    /**
     * Set to true by each shown caller that takes the model to start or push an activity.
     */
    private boolean isUsed;
    private String className;
    private String type;
    private String pageUrl;
    /**
     * The page this one was opened from (goTo and refresh set it); nothing reads it.
     */
    private String preUrl;


    /**
     * Leaves pageUrl null; loadEntryPage sets it before pushing the model.
     */
    public ActivityModel(boolean isUsed, String className, String type) {
        this.isUsed = isUsed;
        this.className = className;
        this.type = type;
    }

    public ActivityModel(boolean isUsed, String className, String type,String pageUrl) {
        this.isUsed = isUsed;
        this.className = className;
        this.type = type;
        this.pageUrl = pageUrl;
    }

    public boolean isUsed() {
        return isUsed;
    }

    public String getClassName() {
        return className;
    }

    public void setUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getPreUrl() {
        return preUrl;
    }

    public void setPreUrl(String preUrl) {
        this.preUrl = preUrl;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
