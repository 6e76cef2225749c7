// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils.http), which is not served: carries the
// response body that HttpUtils hands to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
