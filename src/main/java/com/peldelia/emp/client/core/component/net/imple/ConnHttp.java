/*
 * Sends one HTTP request for the connection's URL and returns the response body as bytes. execute
 * picks an HttpClient and asks getHttpUriRequest to build the request: a GET, a form, XML or JSON
 * POST, or a multipart upload, chosen from params, files and the inherited XML options. It then
 * passes the response to getByteData. Each instance carries a BasicHttpContext whose cookie store
 * is the one CookieStoreManager keeps for the URL's host and first path segment, so requests under
 * that prefix share cookies. getByteData records statusCode, syncs cookies to the webview on
 * Set-Cookie, and on a 301 or 302 replaces the URL and calls execute again.
 */
package com.peldelia.emp.client.core.component.net.imple;

import android.app.Activity;
import android.content.Context;
import android.net.http.AndroidHttpClient;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.component.exception.AppException;
import com.peldelia.emp.client.core.component.net.Conn;
import com.peldelia.emp.client.core.component.net.ConnApn;
import com.peldelia.emp.client.core.component.net.ConnCookie;
import com.peldelia.emp.client.core.component.net.ConnUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Stream;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.Transcode;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Description: Http连接类
 */
public class ConnHttp extends Conn {

    /**
     * Connect and read timeout in milliseconds (15 × 1000 = 15000) applied in execute; it is
     * static and mutable, so a change affects every later request of every instance.
     */
    public static int REQUEST_TIMEOUT = 15 * 1000;

    /**
     * Starts with an empty parameter list and an empty file array, so the request is a GET unless
     * the URL contains '|' or postXml is set.
     */
    public ConnHttp(Context ctx, String url) {
        super(ctx);
        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.files = new JSONArray();
        httpContext = new BasicHttpContext();
        // Binding the store under the attribute name HttpClient reads for cookies makes every
        // request of this instance send and keep cookies in the store keyed by this URL's prefix.
        httpContext.setAttribute("http.cookie-store", CookieStoreManager.getCookieStore(url));

    }

    public ConnHttp(Context ctx, String url, ArrayList<NameValuePair> params,
                    JSONArray files) {
        super(ctx);
        this.url = url;
        // The caller's list and array are kept by reference, so later changes to them show up in
        // the request.
        this.params = params;
        this.files = files;
        httpContext = new BasicHttpContext();
        httpContext.setAttribute("http.cookie-store", CookieStoreManager.getCookieStore(url));
    }

    /**
     * targetHost, server, port and proxy are filled only by CheckAndoridProxy; execute routes
     * through targetHost only when both server and port are non-empty.
     */
    HttpHost targetHost;
    HttpContext httpContext;
    String server;
    String port;
    HttpHost proxy = null;
    HttpPost httpPost;
    /**
     * cookie是否有修改
     * 如果有修改，将同步到webview中
     */
    boolean isCookieModify;

    /**
     * Reads the current APN's proxy host and port and sets them as the client's default proxy when
     * both are present, otherwise sets a null proxy; the context must be an Activity because of
     * the cast.
     */
    private void CheckAndoridProxy(AndroidHttpClient client) {
        // https请求，设置3个参数
        targetHost = new HttpHost("", 443, "Https");

        ConnApn connApn = ConnApn.getCurrentApn((Activity) context);
        server = connApn.getProxy();
        port = connApn.getPort();

        if (!Tools.isStrEmpty(server) && !Tools.isStrEmpty(port)) {
            proxy = new HttpHost(server, Integer.parseInt(port));
        }
        client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

    }

    /**
     * httpCilent 执行请求后，返回值
     *
     * @param url 这里传httpclient请求的url
     * @throws IllegalStateException
     * @throws IOException
     */
    private byte[] getByteData(HttpResponse httpResponse, String url) throws IllegalStateException, IOException {
        // 如果有cookie信息修改，将同步到webview中
        if (httpResponse.getFirstHeader("Set-Cookie") != null) {
            // The flag is cleared at the start of each execute, so it reflects only the latest
            // response.
            isCookieModify = true;
            ConnCookie.syncToWebview(context, CookieStoreManager.getCookieStore(url), url);
        }

        HttpEntity resEntity = null;
        byte[] data = null;
        // Kept in the inherited statusCode field, which TaskAndroid copies into NetResult.
        statusCode = httpResponse.getStatusLine().getStatusCode();
        if (statusCode == HttpStatus.SC_OK) {
            super.setHttpUrl(url); // set httpUrl
            resEntity = httpResponse.getEntity();
            data = Stream.inputStream2Bytes(resEntity.getContent());
        } else if (statusCode == HttpStatus.SC_MOVED_TEMPORARILY || statusCode == HttpStatus.SC_MOVED_PERMANENTLY) { // 重定向
            super.setHttpUrl(url); // set httpUrl
            String redirectUrl = Transcode.Utf8ToUnicode(httpResponse.getFirstHeader("Location").getValue());
            Log4j.debug("redirect url: " + redirectUrl);
            // Calling execute again builds a new client and request for the replaced URL; each
            // redirect hop adds one level of recursion, and the last response's bytes are
            // returned.
            super.setUrl(redirectUrl);
            data = execute();// 递归调用
        } else {
            // Error responses still return their body, so callers must check the status code
            // rather than expect null.
            resEntity = httpResponse.getEntity();
            data = Stream.inputStream2Bytes(resEntity.getContent());
            Log4j.debug("Error Response: " + statusCode);

        }
        return data;
    }

    /**
     * 返回entity中的字符编码(默认是"UTF-8")
     *
     * @param entity
     * @return
     */
    public static String getContentCharSet(final HttpEntity entity) {

        // Example: for Content-Type "text/html; charset=GBK" this gives "GBK"; with no charset
        // parameter EntityUtils yields nothing and the result is "UTF-8".
        String charset = EntityUtils.getContentCharSet(entity);
        if (Tools.isStrEmpty(charset)) { // 如果获取的是空,则修改为UTF-8
            charset = "UTF-8";
        }
        return charset;
    }

    /**
     * 根据参数情况(包括文件)，返回请求对象
     */
    private HttpUriRequest getHttpUriRequest(String url, List<NameValuePair> params, JSONArray files) throws Exception {
        HttpUriRequest req = null;
        // No params and no files: an XML POST if postXml is set, a form POST of the query string
        // if the URL contains '|', else a plain GET; headers from heads are added only in the
        // later branch.
        if (params.size() <= 0 && !hasFiles()) {
            if (postXml) {
                httpPost = new HttpPost(url); // post基础模式
                req = httpPost;
                httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
                String xml = JsonUtil.listNameValuePairToXml(params, rootElement);
                if (!Tools.isStrEmpty(xmlPrefix)) {
                    xml = xmlPrefix + xml;
                }
                StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                se.setContentType("text/xml");
                httpPost.setEntity(se);
            } else if (url.indexOf('|') >= 0) { // url中的查询参数改为post提交
                Log4j.debug("(get -> post): " + url);
                String urlParts[] = url.split("\\?");
                String urlPost = urlParts[0];
                httpPost = new HttpPost(urlPost);
                httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                req = httpPost;
                List<NameValuePair> queryParams = ConnUtil.getParamsFromQuery(urlParts[1]);
                httpPost.setEntity(new UrlEncodedFormEntity(queryParams, HTTP.UTF_8));

            } else { // get基础模式
                req = new HttpGet(url);// get方式
            }
        } else {
            httpPost = new HttpPost(url); // post方式
            req = httpPost;
            // Files force a multipart body: each param becomes a UTF-8 text part, and each file
            // entry must be a JSON object whose "name" is the part name and whose "value" is a
            // local file path.
            if (hasFiles()) { // 使用流模式
                MultipartEntity multipartEntity = new MultipartEntity();
                // Reads the field this.params rather than the argument; execute passes the field,
                // so both are the same list there.
                for (NameValuePair nameValuePair : this.params) { // params
                    StringBody stringBody = new StringBody(nameValuePair.getValue(), Charset.forName(HTTP.UTF_8));
                    multipartEntity.addPart(nameValuePair.getName(), stringBody);
                }
                for (int i = 0; i < files.size(); i++) { // files
                    Log4j.debug("multipart", files.getJSONObject(i).toJSONString());
                    File pic = new File(files.getJSONObject(i).getString("value"));
                    FileBody filebody = new FileBody(pic);
                    multipartEntity.addPart(files.getJSONObject(i).getString("name"), filebody);
                }
                httpPost.setEntity(multipartEntity);
            } else { // 普通urlEncode方式
                // For URLs ending in .ext or .biz.mobile, a first parameter named "eos-ext" is
                // sent alone as a raw JSON body and further parameters are not sent; otherwise all
                // parameters are form-encoded.
                if (url.endsWith(".ext") || url.endsWith(".biz.mobile")) {
                    if ("eos-ext".equals(params.get(0).getName())) {
                        httpPost.setEntity(new StringEntity(params.get(0).getValue(), HTTP.UTF_8));
                        httpPost.addHeader("Content-Type", "application/json;charset=UTF-8");
                    } else {
                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    }
                } else {
                    if (postXml) {
                        httpPost.addHeader("Content-Type", "text/xml; charset=utf-8");
                        String xml = JsonUtil.listNameValuePairToXml(params, rootElement);
                        if (!Tools.isStrEmpty(xmlPrefix)) {
                            xml = xmlPrefix + xml;
                        }
                        StringEntity se = new StringEntity(xml, HTTP.UTF_8);
                        se.setContentType("text/xml");
                        httpPost.setEntity(se);
                    } else {
                        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                    }
                }
            }
            // Each entry of heads must be a JSON object with "name" and "value"; these are added
            // after the body's content-type header.
            if (heads.size() > 0) {
                for (int i = 0; i < heads.size(); i++) {
                    httpPost.addHeader(heads.getJSONObject(i).getString("name"),
                            heads.getJSONObject(i).getString("value"));
                }
            }
        }
        return req;
    }

    /**
     * Description: 执行请求
     *
     * @return 单纯返回返回值的byte[]形式
     */
    @Override
    public byte[] execute() {
        super.showParams();
        byte[] rtn = null;
        HttpClient httpClient = null;
        HttpResponse httpResponse = null;
        String url = super.getFullUrl();
        // Reset per call; getByteData sets it again when the response carries Set-Cookie.
        isCookieModify = false;
        try {
            // https URLs use the client from HttpUtil; other URLs get a new AndroidHttpClient with
            // the inherited userAgent, and only that kind is closed in the finally block.
            if (url.startsWith("https:")) {
                httpClient = HttpUtil.getHttpClient();
            } else {
                // 获取HttpClient对象
                httpClient = AndroidHttpClient.newInstance(userAgent, context);
            }
            HttpUriRequest request;
            try {
                request = getHttpUriRequest(url, params, files);
                // 对请求超时进行设置
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, REQUEST_TIMEOUT);
                // 读取超时
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, REQUEST_TIMEOUT);
                // setHeader replaces any User-Agent already on the request, including one added
                // through heads.
                request.setHeader("User-Agent", "Mozilla/5.0 (Android; U; Android; en-US; rv:0.9.4)");
                // server and port stay null unless CheckAndoridProxy has run, in which case the
                // request goes through the default route.
                if (Tools.isStrEmpty(server) || Tools.isStrEmpty(port)) {
                    httpResponse = httpClient.execute(request, httpContext);
                } else {
                    httpResponse = httpClient.execute(targetHost, request, httpContext);
                }
                rtn = getByteData(httpResponse, url);
            } finally {

                if (httpClient instanceof AndroidHttpClient) {
                    ((AndroidHttpClient) httpClient).close();
                }
            }
        } catch (NoSuchMethodException e) {
            // A NoSuchMethodException yields a fixed HTML page saying the phone is unsupported,
            // returned as the body instead of an error.
            rtn = "<h2>对不起,手机不支持!<br/>(请升级到Android2.2以上版本)</h2>".getBytes();
        } catch (Exception e) {
            Log4j.debug(e);
            // Any other failure, from building the request to reading the body, is logged and
            // passed to AppException.raise with a communication-error message.
            AppException.raise("通讯错误,请检查后再试!");
        }
        Log4j.debug("返回值:" + rtn);
        return rtn;
    }

    /**
     * True only when files is non-null with at least one entry; this alone decides whether the
     * body is multipart.
     */
    public boolean hasFiles() {
        if (files != null && files.size() != 0) {
            return true;
        } else {
            return false;
        }
    }

}
