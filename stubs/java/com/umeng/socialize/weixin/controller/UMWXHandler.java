// Stand-in for the Umeng social SDK (not served on any reachable registry): the WeChat platform handler; adding it enables nothing more.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
	private String appId;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		this.appId = appId;
	}

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		// the stand-in controller serves WeChat without registration
	}
}
