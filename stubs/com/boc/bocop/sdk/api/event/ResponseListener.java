// Stand-in for the BOC open-platform SDK: the listener told how a sign-in ends.
package com.boc.bocop.sdk.api.event;

import com.boc.bocop.sdk.api.bean.ResponseBean;

public interface ResponseListener {

    void onException(Exception e);

    void onError(Error e);

    void onComplete(ResponseBean bean);

    void onCancel();
}
