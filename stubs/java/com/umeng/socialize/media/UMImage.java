// Stand-in for the Umeng social SDK (not served on any reachable registry): the image attached to a share, from a URL or a drawable.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {
	private String url;
	private int resId;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
