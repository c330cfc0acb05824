// Stand-in for the Baidu map SDK (not served on any reachable registry): a blank map view that keeps what it is given and draws no map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final Float zoom;
	final LatLng center;

	MapStatusUpdate(Float zoom, LatLng center) {
		this.zoom = zoom;
		this.center = center;
	}
}
