package cn.zalradex.webview;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.zalradex.R;

/**
 * What the web page screens share: a title bar with a back button over a WebView. The session
 * cookie ("cookies" extra), when the caller gives one, goes with the page, so the server knows who
 * is reading.
 */
public class WebPage extends Activity {
	private WebView webView;

	protected void open(int title, String url) {
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.titlebar_title)).setText(title);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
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

	protected void goBack() {
		finish();
	}
}
