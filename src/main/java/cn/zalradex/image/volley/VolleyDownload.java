package cn.zalradex.image.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NoCache;

import java.io.FileOutputStream;
import java.io.IOException;

import cn.zalradex.data.JSession;
import cn.zalradex.image.ImageLoader;
import cn.zalradex.md5.MD5Unti;

/**
 * Downloads an image with Volley, keeps its bytes in dir under the MD5 of the URL (the name
 * ImageLoader reads back) and sets it on the view.
 */
public class VolleyDownload {

	// One queue for the app; the files in dir are the cache, so Volley keeps none itself.
	private static RequestQueue mQueue = null;
	private static Context mQueueContext = null;

	private static synchronized RequestQueue getQueue(Context ctx) {
		Context app = ctx.getApplicationContext();
		if (mQueue == null || mQueueContext != app) {
			if (mQueue != null)
				mQueue.stop();
			mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
			mQueue.start();
			mQueueContext = app;
		}
		return mQueue;
	}

	public void loadImageByVolley(final String url, final ImageView iv, final String dir,
			Context ctx) {
		if (url == null || !url.startsWith("http") || iv == null || dir == null)
			return;
		// A list row may be reused for another image before this one arrives.
		iv.setTag(url);
		final boolean isHead = dir.equals(JSession.getInstance().getDir(4));
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				if (!url.equals(iv.getTag()))
					return;
				if (isHead)
					bitmap = ImageLoader.toRoundCorner(bitmap, 12);
				iv.setImageBitmap(bitmap);
			}
		}, JSession.getInstance().getDMW(), 0, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			@Override
			protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
				// Runs on Volley's network thread: the file is written once, off the main thread.
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(dir + MD5Unti.MD5Util.MD5(url));
					fos.write(response.data);
				} catch (IOException e) {
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
						}
					}
				}
				return super.parseNetworkResponse(response);
			}
		};
		getQueue(ctx).add(request);
	}
}
