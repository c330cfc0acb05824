// Stand-in for the Baidu location SDK (not served on any reachable registry): locations come from Android's LocationManager.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	/** Android's locations are handed on as they are, whatever coordinate type is asked for. */
	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}
}
