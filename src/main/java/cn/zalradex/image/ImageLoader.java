/*
 * Loads bitmaps for image views through layered caches: an access-ordered map of up to 30 entries
 * spills its eldest entries into a soft-reference map, then decoded files on external storage are
 * named by the MD5 of the URL, and Volley downloads are the last resort. Three directories read
 * from the session change behaviour: the head directory rounds its images and maps the keys "boy",
 * "girl" and "C" to built-in drawables, while spDir shows a download placeholder on a miss. Each
 * loadImage call restarts a timer that empties both memory caches after a quiet period. loadBitmap
 * instead goes through a separate LruCache bounded by kilobytes. Files outside the head and pDir
 * directories are decoded downsampled to a size derived from the session's width value.
 */
package cn.zalradex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import cn.zalradex.R;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.image.lazyload.AsyncImageLoader;
import cn.zalradex.image.volley.VolleyDownload;
import cn.zalradex.md5.MD5Unti;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	
	private String pDir = null;
	private String spDir = null;
	private String hDir = null;
	/**
	 * Counts ImageLoadTask runs: it is raised only while below 10 and lowered only when a task
	 * posts a non-null result.
	 */
	public int totalTask = 0;
	
	/**
	 * Static, so every instance shares it; loadImage writes it, and resetPurgeTimer and
	 * calculateInSampleSize read it.
	 */
	private static boolean isBBSList = false;
	private final static int MAX_CAPACITY = 30;
	private final static long DELAY_BEFORE_PURGE = 1 * 1000; // in milliseconds
	private final static long DELAY_BEFORE_PURGE_BBS = 1 * 60000; // in milliseconds
	private final static String TAG = "ImageLoader";
	private VolleyDownload vd = new VolleyDownload();
	private ModeType.CLASS_NAME From;
	
	/**
	 * Built with access order true, so reads move entries to the tail; after each put,
	 * removeEldestEntry moves the head entry into the soft cache once there are more than 30
	 * entries.
	 */
	private HashMap<String, Bitmap> mFirstLevelCache = new LinkedHashMap<String, Bitmap>(
			15, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			if (size() > MAX_CAPACITY) {
				mSecondLevelCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				return true;
			} else {
				return false;
			}
		}
	};
	/**
	 * The garbage collector may clear these soft references under memory pressure, so a key here
	 * does not guarantee a bitmap.
	 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> mSecondLevelCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			15);
	private final Runnable mClearCache = new Runnable() {

		@Override
		public void run() {
			clear();
		}
	};

	/**
	 * Both handlers bind to the looper of the constructing thread, so an instance must be created
	 * on a thread that has one, usually the main thread.
	 */
	private Handler mPurgeHandler = new Handler();

	private void resetPurgeTimer() {
		// Removing the pending purge before posting keeps at most one queued, so the caches are
		// cleared only after a full delay with no loadImage call: one second, or one minute for
		// the BBS list.
		mPurgeHandler.removeCallbacks(mClearCache);
		if (isBBSList) {
			mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE_BBS);
		}else{
			mPurgeHandler.postDelayed(mClearCache, DELAY_BEFORE_PURGE);
		}
		
	}

	private void clear() {
		mFirstLevelCache.clear();
		mSecondLevelCache.clear();
	}

	private static int widthPixels = 0;

	/**
	 * Looks the bitmap up in the first and second level memory caches,
	 * then in the sdcard cache under dir.
	 * 
	 * @return Bitmap
	 */
	public Bitmap getBitmapFromCache(String url, String dir) {
		// Levels are tried from cheapest to dearest; a hit in a lower level is not copied into a
		// higher one here, so callers use addImage2Cache for that.
		Bitmap bitmap = getFromFirstLevelCache(url);
		if (bitmap == null) {
			bitmap = getFromSecondLevelCache(url);
			if (bitmap == null) {
				bitmap = getFromSdcardCache(url, dir);
			}
		}
		return bitmap;
	}

	private Bitmap getFromSecondLevelCache(String url) {
		Bitmap bitmap = null;
		if (url != null) {
			SoftReference<Bitmap> softReference = mSecondLevelCache.get(url);
			if (softReference != null) {
				bitmap = softReference.get();
				if (bitmap == null) {
					// A cleared reference is dropped so later lookups skip it.
					mSecondLevelCache.remove(url);
				}
			}
		}

		return bitmap;
	}

	private Bitmap getFromSdcardCache(String url, String dir) {

		Bitmap bitmap = null;
		if (url != null && url != "") {
			String filename = convertUrlToFileName(url);
			// The directory is joined to the hashed name with no separator, so dir must already
			// end with one.
			File f = new File(dir + filename);
			if (f.exists()) {
				// Head and pDir files are decoded at full size; any other directory goes through
				// decodeFile's downsampling.
				if (dir.equals(hDir) || dir.equals(pDir)) {
					bitmap = BitmapFactory.decodeFile(dir + filename);
				} else {
					bitmap = decodeFile(dir + filename);
				}
			} else {
				bitmap = null;
			}
		}

		return bitmap;
	}

	private Bitmap getFromFirstLevelCache(String url) {
		// Locked because an access-ordered get changes the map's order; re-inserting the entry
		// leaves it at the tail, so it is the last to spill.
		synchronized (mFirstLevelCache) {
			Bitmap bitmap = mFirstLevelCache.get(url);
			if (bitmap != null) {
				mFirstLevelCache.remove(url);
				mFirstLevelCache.put(url, bitmap);
			}
			return bitmap;
		}
	}

	public ImageLoader(Context ctx) {
		// Field initializers run before this body, so cacheSize is already set; sizeOf counts
		// kilobytes, e.g. a 64 MB heap gives cacheSize 16777216 bytes and a budget of 16384 KB.
		mLruCache = new LruCache<String, Bitmap>(cacheSize / 1024) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
		mContext = ctx;
		JSession session = JSession.getInstance();
		pDir = session.getDir(1);
		spDir = session.getDir(2);
		hDir = session.getDir(4);
		widthPixels = session.getDMW();
	}

	/**
	 * Message code that decodeFile sends to mHandler when a decode runs out of memory.
	 */
	final int OOM = 1;

	public void setBBSList(boolean isbbslist) {

		isBBSList = isbbslist;

	}

	private Context mContext;

	/**
	 * Returns the cached bitmap for url, or a placeholder drawable.
	 */
	public Bitmap loadImage(String url, String dir, boolean bbsList) {
		// dir must not be null. Built-in avatars are returned unrounded and are never cached; a
		// url of 10 characters or fewer counts as absent. On a miss, spDir outside the BBS list
		// gets the download icon, and every other case returns null; this method never starts a
		// download.
		isBBSList = bbsList;
		resetPurgeTimer();
		Bitmap bitmap;

		if (dir.equals(hDir)) {
			if ("boy".equals(url)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.head_male);
				return bitmap;
			} else if ("girl".equals(url)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.head_female);
				return bitmap;
			} else if ("C".equals(url)) {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.head_cym);
				return bitmap;
			}
		}
		if (url != null && url.length() > 10) {
			bitmap = getBitmapFromCache(url, dir);
			if (bitmap == null) {
				if (dir.equals(spDir) && !isBBSList) {
					bitmap = BitmapFactory.decodeResource(
							mContext.getResources(),
							R.drawable.download_image_icon);
				} else if (isBBSList) {

					bitmap = null;
				}

			} else {
				if (dir.equals(hDir)) {
					// Rounding makes a new bitmap on each call, so the cached copy stays square.
					bitmap = toRoundCorner(bitmap, 12);
				}
			}
		} else {

			if (isBBSList) {

				bitmap = null;

			} else {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.blankimg);
			}
		}

		return bitmap;
	}

	private LruCache<String, Bitmap> mLruCache;
	/**
	 * maxMemory is in bytes; a quarter of it becomes the kilobyte budget of mLruCache.
	 */
	private final int maxMemory = (int) Runtime.getRuntime().maxMemory();
	private final int cacheSize = maxMemory / 4;
	/**
	 * Shows the bitmap from the LruCache, a drawable or the sdcard cache,
	 * otherwise downloads it with Volley.
	 */
	public void loadBitmap(String urlStr, ImageView image,
			String dir) {
		// A new AsyncImageLoader is made per call, but all of them share this instance's
		// mLruCache.
		AsyncImageLoader asyncLoader = new AsyncImageLoader(image, mLruCache);
		Bitmap bitmap = asyncLoader.getBitmapFromMemoryCache(urlStr);
		if (bitmap == null || bitmap.isRecycled()) { // LRUcache
			if (urlStr != null && urlStr.length() > 0) {
				if (urlStr.equals("boy")) {
					bitmap = toRoundCorner(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.head_male), 12);
				} else if (urlStr.equals("girl")) {
					bitmap = toRoundCorner(
							BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.head_female), 12);
				} else if (urlStr.equals("C")) {
					bitmap = toRoundCorner(
							BitmapFactory.decodeResource(
									mContext.getResources(), R.drawable.head_cym),
							12);
				} else if (urlStr.equals("defaultHead")) {
					bitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.head_home);
				} else {
					// A file decoded from storage here is not added to mLruCache.
					bitmap = getFromSdcardCache(urlStr, dir); // SDCARD
				}
			} else {
				// A null or empty url shows a default drawable instead of downloading; dir must
				// not be null here.
				if (dir.equals(hDir))
					bitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.head_default);
				else
					bitmap = BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.nophoto);
			}
		} else { // LRUcache
			try {
				// An LruCache hit is set here and then also goes through the step below, where a
				// head image is rounded and set again.
				image.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				Toast.makeText(JSession.getInstance(),
						JSession.getInstance().getString(R.string.photo_outofmemery),
						Toast.LENGTH_SHORT).show();
			} catch (RuntimeException e) {
				Toast.makeText(JSession.getInstance(),
						JSession.getInstance().getString(R.string.photo_isrecyled),
						Toast.LENGTH_SHORT).show();
			}
		}
		// Only a bitmap that is still missing or recycled after every local source triggers a
		// Volley download into the view.
		if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
			vd.loadImageByVolley(urlStr, image, dir, mContext);
		} else {

			if (dir.equals(hDir))
				bitmap = toRoundCorner(bitmap, 12);

			try {
				image.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				Toast.makeText(JSession.getInstance(),
						JSession.getInstance().getString(R.string.photo_outofmemery),
						Toast.LENGTH_SHORT).show();
			} catch (RuntimeException e) {
				Toast.makeText(JSession.getInstance(),
						JSession.getInstance().getString(R.string.photo_isrecyled),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void loadImage(String url, ImageView holder, String dir) {
		// Resets the shared BBS flag, which also changes how calculateInSampleSize treats very
		// long images.
		isBBSList = false;
		resetPurgeTimer();
		Bitmap bitmap = null;
		// Built-in avatars are set by resource id, so they are not rounded on this path.
		if (dir != null && dir.equals(hDir)) {
			if (holder != null) {
				if ("boy".equals(url)) {
					holder.setImageResource(R.drawable.head_male);
					return;
				} else if ("girl".equals(url)) {
					holder.setImageResource(R.drawable.head_female);
					return;
				} else if ("C".equals(url)) {
					holder.setImageResource(R.drawable.head_cym);
					return;
				}
			}
		}
		// A null holder or dir does nothing beyond restarting the purge timer.
		if (holder != null && dir != null) {
			if (url != null && url.length() > 10) {
				bitmap = getBitmapFromCache(url, dir);
				if (bitmap == null) {
					// The placeholder is shown at once, and the download request is made right
					// after it.
					if (dir.equals(spDir)) {
						holder.setImageResource(R.drawable.download_image_icon);
					} else {
						holder.setImageResource(R.drawable.blankimg);
					}
					vd.loadImageByVolley(url, holder, dir, mContext);
				} else {
					if (dir.equals(hDir))
						bitmap = toRoundCorner(bitmap, 12);

					if (holder != null) {
						holder.setImageBitmap(bitmap);
					}
				}
			} else {
				holder.setImageResource(R.drawable.blankimg);
			}
		}

	}

	private int freeSpaceOnSd() {
		// Multiplying in double avoids int overflow; dividing by 1024 gives kilobytes, e.g. 1000
		// blocks of 4096 bytes yield 4000.
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / 1024;
		return (int) sdFreeMB;
	}

	@SuppressWarnings("unused")
	private void saveBmpToSd(Bitmap b, String name, String filePath) {
		if (b != null) {
			String filename = convertUrlToFileName(name);
			File file = new File(filePath + "/" + filename);
			try {
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
	}

	public String convertUrlToFileName(String url) {
		// Hashing means a given URL always maps to the same file name in any directory.
		String md5url = MD5Unti.MD5Util.MD5(url);
		return md5url;
	}

	public void addImage2Cache(String url, Bitmap bitmap) {
		// Null input is ignored; a put may spill the eldest entry into the soft cache.
		if (bitmap == null || url == null) {
			return;
		}
		synchronized (mFirstLevelCache) {
			mFirstLevelCache.put(url, bitmap);
		}
	}

	public Bitmap loadImageFromInternet(String url, String dir) {

		Bitmap bitmap = null;
		String fname = dir + convertUrlToFileName(url);
		try {
			if (url != null && url.length() > 10) {
			}

			if (url != null) {
				if (url == "nomin") {
					bitmap = null;
				}
			}
		} catch (Exception e) {
		}
		return bitmap;
	}

	// Returns a copy of the bitmap with rounded corners
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {

		if (bitmap == null) {
			return bitmap;
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectf = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// The output starts fully transparent, so the corners outside the rounded rectangle stay
		// clear.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectf, roundPx, roundPx, paint);

		// SRC_IN keeps the source pixels only where the mask is opaque; only the mask's alpha
		// matters, not its grey colour.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public boolean bigWidthHeightFile(String f) {
		// Decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the dimensions without allocating pixels; returns true when one side is more
		// than three times the other, e.g. 400×1300 since 1300 > 1200.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f, options);
		return options.outHeight > (options.outWidth * 3)
				|| options.outWidth > (options.outHeight * 3);
	}

	// decodes
	public Bitmap decodeFile(String f) {
		// decode image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f, options);

		int imageHeight = options.outHeight;
		int imageWidth = options.outWidth;

		// The image height when scaled to widthPixels wide, used as the cap base for portrait
		// images.
		int dmHeight = (int) (widthPixels * ((float) imageHeight / imageWidth));

		int reqWidth, reqHeight;

		// Example with widthPixels 720: a 2000×1000 image has 2000 ≥ 1080, so it targets 1080×540,
		// and calculateInSampleSize gives round(1000/540) = 2.
		if (imageWidth >= imageHeight) {
			if (imageWidth >= widthPixels * 1.5f) {
				reqWidth = (int) (widthPixels * 1.5f);
				reqHeight = (int) (reqWidth * ((float) imageHeight / imageWidth));
			} else {
				reqWidth = imageWidth;
				reqHeight = imageHeight;
			}
		} else {
			if (imageHeight >= dmHeight * 1.5f) {
				reqHeight = (int) (dmHeight * 1.5f);
				reqWidth = (int) (reqHeight * ((float) imageWidth / imageHeight));
			} else {
				reqWidth = imageWidth;
				reqHeight = imageHeight;
			}
		}
		// decode with inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bm;
		try {
			bm = BitmapFactory.decodeFile(f, options);
		} catch (OutOfMemoryError e) {
			Message msg = new Message();
			msg.what = OOM;
			mHandler.sendMessage(msg);
			try {
				options.inSampleSize = 3 * calculateInSampleSize(options,
						reqWidth, reqHeight);
				bm = BitmapFactory.decodeFile(f, options);
			} catch (OutOfMemoryError e1) {
				bm = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.blankimg);
			}
		}
		return bm;
	}

	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getResources().getDisplayMetrics();
		// The base factor comes from the shorter side: height over reqHeight for landscape images,
		// otherwise width over reqWidth, rounded.
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				// Calculate ratios of height and width to requested height
				// and width
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}

		float widthHeightP = (float) height / width;
		// 当图片的宽高比长时（高除以宽大于3），inSampleSize根据长边计算
		if (widthHeightP > 3.0f) {
			float temp = height / width;
			float temp2 = inSampleSize / temp;
			inSampleSize = Math.round(temp2);
			if (!isBBSList) {
				if (width > dm.widthPixels) {
					inSampleSize = Math.round(width / dm.widthPixels);
				} else {
					inSampleSize = 1;
				}
			}
		}

		widthHeightP = (float) width / height;
		// 当图片的宽高比长时（宽除以高大于3），inSampleSize根据长边计算
		if (widthHeightP > 3.0f) {
			float temp = width / height;
			float temp2 = inSampleSize / temp;
			inSampleSize = Math.round(temp2);
			if (!isBBSList) {
				if (height > dm.heightPixels) {
					inSampleSize = Math.round(height / dm.heightPixels);
				} else {
					inSampleSize = 1;
				}
			}
		}
		return inSampleSize;
	}

	private Handler mHandler = new Handler() {
		// Runs on the handler's thread, so decodeFile can report OOM from any caller without
		// touching the UI directly.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OOM:
				Toast toast = Toast.makeText(mContext,
						mContext.getString(R.string.notice_OOM),
						Toast.LENGTH_SHORT);
				toast.show();
				break;
			}
		};
	};

	/**
	 * The params must be passed as a url String, an ImageView, a directory String and a Context,
	 * in that order, or the casts in doInBackground fail.
	 */
	public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {
		String url;
		ImageView holder;
		String dir;
		Context ctx;
		private String className = null;

		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap bitmap = null;
			url = (String) params[0];
			holder = (ImageView) params[1];
			dir = (String) params[2];
			ctx = (Context) params[3];
			className = ctx.getClass().getName();
			if (totalTask < 10) {
				if (dir.equals(hDir)) {
				}
				totalTask++;
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// The result enters the first-level cache before it is shown, so a later loadImage
				// for the same url is served from memory.
				addImage2Cache(url, result);
				if (className.equals("cn.zalradex.image.LookPhotoInAblum")) {

					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("url", url);
					msg.setData(b);

				}

				holder.setImageBitmap(result);
				totalTask--;
			}

		}

	}
}
