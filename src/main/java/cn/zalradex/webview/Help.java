package cn.zalradex.webview;

import android.os.Bundle;

import cn.zalradex.R;
import cn.zalradex.data.GOTO;
import cn.zalradex.data.ModeType.CLASS_NAME;
import cn.zalradex.data.ModeType.GOTO_TYPE;

/**
 * The user manual. "from" names the screen that opened it: 0 Home and 1 Setting finished
 * themselves, so leaving goes back to them; 11 (the side menu or the settings tab) is still open
 * underneath.
 */
public class Help extends WebPage {
	private int from = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getIntExtra("from", 11);
		open(R.string.webview_help, "http://m.site.example/help/");
	}

	@Override
	protected void goBack() {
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
