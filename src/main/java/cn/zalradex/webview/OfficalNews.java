package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;

/**
 * The official notices page, opened from the side menu and from an official notice in the notice
 * centre.
 */
public class OfficalNews extends WebPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.string.webview_news, "http://m.site.example/news/");
	}
}
