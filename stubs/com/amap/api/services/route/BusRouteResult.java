// Stand-in for the AMap search SDK: the answer to a bus route search (only a listener parameter
// here; no bus route is searched).
package com.amap.api.services.route;

public class BusRouteResult {
}
