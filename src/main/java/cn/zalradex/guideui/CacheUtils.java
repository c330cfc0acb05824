/*
 * Reads and writes boolean and integer values in one private SharedPreferences file through static
 * methods that share a single, lazily opened preferences instance.
 */
package cn.zalradex.guideui;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtils {

	/**
	 * 缓存文件名字
	 */
	private static final String CACHE_FILE_NAME = "zalradex888";
	/**
	 * Opened by whichever of the four methods runs first, using that call's Context; once set,
	 * later calls ignore their Context argument and reuse this instance.
	 */
	private static SharedPreferences mSharedPreferences;

	//查
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		if(mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
		}
		return mSharedPreferences.getBoolean(key, defValue);
	}
	
	//增加，修改
	public static void putBoolean(Context context, String key, boolean value) {
		if(mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
		}
		// commit() writes to disk synchronously on the calling thread, and its boolean result is
		// discarded, so a failed write goes unreported.
		mSharedPreferences.edit().putBoolean(key, value).commit();
	}
		
	//查
	public static int getInteger(Context context, String key, int defValue) {
		if(mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
		}
		return mSharedPreferences.getInt(key, defValue);
	}
	
	//增加，修改
	public static void putInteger(Context context, String key, int value) {
		if(mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
		}
		mSharedPreferences.edit().putInt(key, value).commit();
	}
}
