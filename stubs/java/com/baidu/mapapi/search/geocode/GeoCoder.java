// Stand-in for the Baidu geocoder SDK (not served on any reachable registry): addresses come from Android's Geocoder.
package com.baidu.mapapi.search.geocode;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/** Looks the point up with Android's Geocoder and answers on the main thread. */
public class GeoCoder {
	private OnGetGeoCoderResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		String address = null;
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			List<Address> found = new Geocoder(app).getFromLocation(option.location.latitude, option.location.longitude, 1);
			if (found != null && found.size() > 0 && found.get(0).getMaxAddressLineIndex() >= 0) {
				address = found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			address = null;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(address);
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
