package cn.zalradex.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;

/**
 * The official notices page, opened from the side menu and from an official notice in the notice
 * centre.
 */
public class OfficalNews extends Activity {
	private static final String NEWS_URL = "http://m.site.example/news/";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.webview_news);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(NEWS_URL);
		Button btnBack = (Button) findViewById(R.id.titlebar_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	/**
	 * Back steps back through the visited pages first, then leaves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack())
				webView.goBack();
			else
				goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		finish();
	}
}
