// Stand-in for the AMap search SDK: the answer to a walking route search (only a listener
// parameter here; no walking route is searched).
package com.amap.api.services.route;

public class WalkRouteResult {
}
