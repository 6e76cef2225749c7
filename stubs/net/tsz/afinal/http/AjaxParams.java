// Stand-in for afinal's AjaxParams (net.tsz.afinal.http), which is not served: only the parameter
// type of FinalHttp.download, where every caller passes null; it holds no parameters.
package net.tsz.afinal.http;

public class AjaxParams {
}
