// Stand-in for the Baidu geocoder SDK (not served on any reachable registry): addresses come from Android's Geocoder.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
