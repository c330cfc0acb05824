package cn.zalradex.webview;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;

/**
 * An event's current page, at the "url" its caller gives, read with the session cookie
 * ("cookies").
 */
public class CurrentEvent extends Activity {
	private String url;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.webview_current_event);
		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The session cookie goes with the page, so the server knows who is reading.
		String cookies = getIntent().getStringExtra("cookies");
		if (cookies != null) {
			for (String c : cookies.split(";"))
				CookieManager.getInstance().setCookie(url, c.trim());
		}
		webView.loadUrl(url);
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
