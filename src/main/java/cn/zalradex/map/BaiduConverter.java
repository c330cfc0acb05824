package cn.zalradex.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Converts between GCJ-02 (what the location fix and the sent message carry) and BD-09 (what the
 * Baidu map draws).
 */
public class BaiduConverter {
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static LatLng bd_encrypt(double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
		double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
		return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
	}

	public static LatLng bd_decrypt(double lat, double lng) {
		double x = lng - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
	}
}
