// Stand-in for the Baidu map SDK (not served on any reachable registry): a blank map view that keeps what it is given and draws no map.
package com.baidu.mapapi.map;

public class MapPoi {
}
