package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;

/**
 * The couple's own blog page, at the blog domain the user set ("blog_domain").
 */
public class OurZone extends WebPage {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		open(R.string.webview_ourzone, "http://m.site.example/" + getIntent().getStringExtra("blog_domain"));
	}
}
