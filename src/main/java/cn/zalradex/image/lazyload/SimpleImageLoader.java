/*
 * Fetches an image synchronously, downloading it only when no cached file exists, and decodes the
 * file into a Bitmap. This blocks on the network, so it must be called off the main thread.
 */
package cn.zalradex.image.lazyload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.zalradex.md5.MD5Unti;

/**
 * Blocking image fetch for background threads: the file cacheDir + MD5(url) is downloaded once and
 * then decoded from there.
 */
public class SimpleImageLoader {

	public static Bitmap getBitmap(String url, String cacheDir) throws IOException {
		if (url == null || url.length() == 0)
			return null;
		// The cache dir is joined with no separator, so it must end with one.
		File file = new File(cacheDir + MD5Unti.MD5Util.MD5(url));
		if (!file.exists()) {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(25000);
			// On a status other than 200 it returns null and writes nothing.
			if (conn.getResponseCode() != 200) {
				conn.disconnect();
				return null;
			}
			// The download goes to a .tmp file and is renamed only after a complete copy, so an
			// aborted transfer never appears under the final cached name.
			File tmp = new File(file.getPath() + ".tmp");
			try {
				InputStream is = conn.getInputStream();
				try {
					FileOutputStream fos = new FileOutputStream(tmp);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
					} finally {
						fos.close();
					}
				} finally {
					is.close();
				}
			} finally {
				conn.disconnect();
			}
			tmp.renameTo(file);
		}
		// This returns null when the file cannot be decoded.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
