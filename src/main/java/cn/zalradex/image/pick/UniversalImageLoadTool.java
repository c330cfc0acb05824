package cn.zalradex.image.pick;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Helpers around the Universal Image Loader singleton that the pickers show pictures with.
 */
public class UniversalImageLoadTool {

	/**
	 * True when the singleton already has a configuration.
	 */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
