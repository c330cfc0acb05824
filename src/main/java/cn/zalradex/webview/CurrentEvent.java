package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;

/**
 * An event's current page, at the "url" its caller gives.
 */
public class CurrentEvent extends WebPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.string.webview_current_event, getIntent().getStringExtra("url"));
	}
}
