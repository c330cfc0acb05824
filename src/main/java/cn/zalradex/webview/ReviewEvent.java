package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;

/**
 * An event's review page, at the "url" its caller gives.
 */
public class ReviewEvent extends WebPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.string.webview_review_event, getIntent().getStringExtra("url"));
	}
}
