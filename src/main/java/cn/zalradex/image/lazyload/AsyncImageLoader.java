/*
 * Fetches a bitmap on a background thread with SimpleImageLoader.getBitmap, taking a URL and a
 * cache directory as the first two execute arguments. It stores the bitmap in the shared LruCache,
 * then sets it on the ImageView on the UI thread. A failed fetch is printed, and the view then
 * gets a null bitmap.
 */
package cn.zalradex.image.lazyload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;

public class AsyncImageLoader extends AsyncTask<String, Void, Bitmap> {

	private String urlStr;
	private String cacheDir;
	private ImageView image;
	private LruCache<String, Bitmap> lruCache;
	
	public AsyncImageLoader(ImageView image, LruCache<String, Bitmap> lruCache) {
		super();
		this.image = image;
		this.lruCache = lruCache;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		urlStr = params[0];
		cacheDir = params[1];
		Bitmap bitmap = null;
		try {
			bitmap = SimpleImageLoader.getBitmap(urlStr, cacheDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.addBitmapToMemoryCache(urlStr, bitmap);
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap bitmap) {
		image.setImageBitmap(bitmap);
	}
	
	/**
	 * Adds an entry only for a non-empty key and a non-null bitmap, and never replaces an existing
	 * entry; LruCache.put rejects null values.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		if(key != null && key.length() > 0)
		{
			if(getBitmapFromMemoryCache(key) == null)
			{
				if(key != null && bitmap != null)
				{
					lruCache.put(key, bitmap);
				}
			}
		}
	}
	
	public Bitmap getBitmapFromMemoryCache(String key)
	{
		Bitmap bitmap = null;
		if(key != null && key.length() > 0)
		{
			bitmap = lruCache.get(key);
		}
		return bitmap;
	}
}
