// Stand-in for the Umeng analytics SDK (not served on any reachable registry): records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
		// analytics session start: nothing is recorded
	}

	public static void onPause(Context context) {
		// analytics session end: nothing is recorded
	}
}
