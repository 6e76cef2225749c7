/*
 * Base for the bridge objects: it holds the activity each bridge works against and wraps a data
 * string in ResultUtil's success envelope.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

/**
 * 各Bridge的基类
 */
public class BaseBridge {
    protected BaseActivity context;

    public BaseBridge(BaseActivity context){
        this.context = context;
    }


    public BaseActivity getContext() {
        return context;
    }

    public String getSuccessResult(String dataString){
        return ResultUtil.getSuccessResult(dataString).toString();
    }

    /**
     * Lets a cached bridge be rebound to a newer activity.
     */
    public void setContext(BaseActivity context) {
        this.context = context;
    }
}
