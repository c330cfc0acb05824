/*
 * Initialises the global image loader only when UniversalImageLoadTool.checkImageLoader returns
 * false. The settings are normal thread priority, one cached size per image in memory and MD5 file
 * names. They also set an age-limited disk cache in the app cache directory with no reserve
 * directory, and last-in-first-out task order, so the newest requests load first.
 */
package cn.zalradex.image.pick;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {

	/**
	 * Maximum file age in seconds: 60 × 60 × 24 × 15 = 1,296,000, which is fifteen days.
	 */
	private static final long discCacheLimitTime = 60 * 60 * 24 * 15;
	
	public static void checkImageLoaderConfiguration(Context context){

		boolean isSet = UniversalImageLoadTool.checkImageLoader();
		if(!isSet){
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCache(new LimitedAgeDiskCache(StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator(), discCacheLimitTime))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
			ImageLoader.getInstance().init(config);
		}
	}
	
}
