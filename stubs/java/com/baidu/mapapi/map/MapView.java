// Stand-in for the Baidu map SDK (not served on any reachable registry): a blank map view that keeps what it is given and draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void onPause() {
		map.shown = false;
	}

	public void onResume() {
		map.shown = true;
	}

	public void onDestroy() {
		map.clear();
	}
}
