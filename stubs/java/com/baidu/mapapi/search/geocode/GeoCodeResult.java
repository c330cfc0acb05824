// Stand-in for the Baidu geocoder SDK (not served on any reachable registry): addresses come from Android's Geocoder.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
