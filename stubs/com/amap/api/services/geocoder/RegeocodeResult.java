// Stand-in for the AMap search SDK: the answer to a reverse geocode search (only a listener
// parameter here; no reverse search is made).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
