package cn.zalradex.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image loader the screens and adapters use. It shows an image from memory, from the cache
 * dir (a file named by the MD5 of the URL) or a built-in drawable, and otherwise downloads it
 * once into that dir off the main thread (through ImageLoader and VolleyDownload).
 */
public class JImageLoader {

	private ImageLoader mLoader;

	public JImageLoader(Context ctx) {
		mLoader = new ImageLoader(ctx);
	}

	/**
	 * Sets the image of url on iv. dir is the cache dir, one of JSession.getDir(1..5); heads
	 * (getDir(4)) get rounded corners, and an empty url shows the default head or no-photo image.
	 */
	public void loadBitmap(String url, ImageView iv, String dir) {
		mLoader.loadBitmap(url, iv, dir);
	}

	/**
	 * Like loadBitmap, but shows a waiting image while the download runs and a blank image for a
	 * URL of 10 characters or fewer.
	 */
	public void loadImage(String url, ImageView iv, String dir) {
		mLoader.loadImage(url, iv, dir);
	}
}
