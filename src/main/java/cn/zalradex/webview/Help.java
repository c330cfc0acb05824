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
import cn.zalradex.data.GOTO;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.GOTO_TYPE;

/**
 * The user manual. "from" names the screen that opened it: 0 Home and 1 Setting finished
 * themselves, so leaving goes back to them; 11 (the side menu or the settings tab) is still open
 * underneath.
 */
public class Help extends Activity {
	private static final String HELP_URL = "http://m.site.example/help/";
	private int from = 11;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.webview_help);
		from = getIntent().getIntExtra("from", 11);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The session cookie goes with the page, so the server knows who is reading.
		String cookies = getIntent().getStringExtra("cookies");
		if (cookies != null) {
			for (String c : cookies.split(";"))
				CookieManager.getInstance().setCookie(HELP_URL, c.trim());
		}
		webView.loadUrl(HELP_URL);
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
		if (from == 0) {
			GOTO g = new GOTO(this, CLASS_NAME.HELP, CLASS_NAME.HOME, GOTO_TYPE.OUT);
			g.go();
		} else if (from == 1) {
			GOTO g = new GOTO(this, CLASS_NAME.HELP, CLASS_NAME.SETTING, GOTO_TYPE.OUT);
			g.go();
		} else {
			finish();
		}
	}
}
