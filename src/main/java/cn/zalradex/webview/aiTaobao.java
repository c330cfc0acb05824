package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;

/**
 * The gift shop page, opened from the side menu.
 */
public class aiTaobao extends WebPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.string.webview_gift, "http://m.share.example/gift/");
	}
}
