// Stand-in for afinal's AjaxCallBack (net.tsz.afinal.http), which is not served: FinalHttp calls it
// on the Android main thread as a download starts, progresses, ends or fails.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

    /**
     * Abstract in this stub, as are onLoading and onSuccess; afinal gives each an empty body.
     */
    public abstract void onStart();

    /** count is the full size in bytes (-1 when the server does not say), current the bytes so far. */
    public abstract void onLoading(long count, long current);

    public abstract void onSuccess(T t);

    /** errorNo is the HTTP status, or 0 for an I/O failure. Subclasses add their own handling. */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
