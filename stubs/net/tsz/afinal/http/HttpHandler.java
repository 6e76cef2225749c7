// Stand-in for afinal's HttpHandler (net.tsz.afinal.http), which is not served: the handle that
// FinalHttp.download returns; stop() ends the download and silences its callbacks.
package net.tsz.afinal.http;

public class HttpHandler<T> {

    private volatile boolean stop = false;

    public void stop() {
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }
}
