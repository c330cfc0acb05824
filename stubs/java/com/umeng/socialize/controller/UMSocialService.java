// Stand-in for the Umeng social SDK (not served on any reachable registry): sign-in always succeeds for one fixed WeChat user (openid, access_token, profile below), sign-out answers 200, and sharing shows nothing. Answers come on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	public static final String OPENID = "wx_standin_openid";
	private static final String ACCESS_TOKEN = "wx_standin_token";
	public static final String NICKNAME = "微信用户";
	private static final String HEADIMGURL = "";
	private static final String COUNTRY = "中国";
	private static final String CITY = "北京";

	private final Handler main = new Handler(Looper.getMainLooper());
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMediaObject shareMedia;

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		main.post(new Runnable() {
			public void run() {
				Bundle value = new Bundle();
				value.putString("openid", OPENID);
				value.putString("uid", OPENID);
				value.putString("access_token", ACCESS_TOKEN);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		main.post(new Runnable() {
			public void run() {
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("openid", OPENID);
				info.put("nickname", NICKNAME);
				info.put("headimgurl", HEADIMGURL);
				info.put("country", COUNTRY);
				info.put("city", CITY);
				info.put("sex", 1);
				listener.onComplete(200, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		main.post(new Runnable() {
			public void run() {
				listener.onComplete(200, new SocializeEntity());
			}
		});
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	/** The media last set for sharing (the stand-in keeps it for a test to read). */
	public UMediaObject getShareMedia() {
		return shareMedia;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		// the stand-in shares to no platform
	}

	public void openShare(Activity activity, boolean showToast) {
		// the stand-in has no share panel
	}

	public SocializeConfig getConfig() {
		return config;
	}
}
