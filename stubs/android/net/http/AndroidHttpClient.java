// Stand-in for android.net.http.AndroidHttpClient, which is gone from the SDK (and from android-all):
// hands every request on to a served httpclient 4.5 client built with the user agent and with
// redirect handling off (ConnHttp follows 301/302 itself). The timeouts and other settings that
// callers put into getParams() apply to each request. Plain http only (ConnHttp sends https through
// HttpUtil): httpclient's SSLConnectionSocketFactory cannot load under Robolectric, whose android-all
// carries an older org.apache.http.conn.ssl.
package android.net.http;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.params.HttpClientParamConfig;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient extends CloseableHttpClient {

    private static final RequestConfig DEFAULT_CONFIG = RequestConfig.custom()
            .setRedirectsEnabled(false).build();

    private final CloseableHttpClient client;
    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        // Only http is registered, so an https request fails here, unlike the platform
        // AndroidHttpClient, which registers https as well.
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        return new AndroidHttpClient(HttpClientBuilder.create()
                .setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
                .setUserAgent(userAgent)
                .disableRedirectHandling()
                .setDefaultRequestConfig(DEFAULT_CONFIG)
                .build());
    }

    @Override
    public HttpParams getParams() {
        return params;
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }

    /**
     * Runs the request with the settings in getParams() (timeouts, proxy) as its request config;
     * the caller's context (cookie store) stays visible as the parent of the one used here.
     */
    @Override
    protected CloseableHttpResponse doExecute(HttpHost target, HttpRequest request, HttpContext context)
            throws IOException, ClientProtocolException {
        HttpClientContext local = HttpClientContext.adapt(new BasicHttpContext(context));
        local.setRequestConfig(HttpClientParamConfig.getRequestConfig(params, DEFAULT_CONFIG));
        return client.execute(target, request, local);
    }

    @Override
    public void close() throws IOException {
        client.close();
    }
}
