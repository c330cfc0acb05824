// Stand-in for the Baidu location SDK (not served on any reachable registry): locations come from Android's LocationManager.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
