// Stand-in for the old WeChat SDK (not served on any reachable registry): the app's handle on WeChat; nothing is installed to talk to.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
