package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;

/**
 * The official video page, opened from the home screen.
 */
public class OfficalVideo extends WebPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.string.webview_video, "http://m.site.example/video/");
	}
}
