// Stand-in for xUtils' HttpRequest (com.lidroid.xutils.http.client), which is not served: only its
// method enum, which HttpUtils.send uses as the HTTP request method.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET
    }
}
