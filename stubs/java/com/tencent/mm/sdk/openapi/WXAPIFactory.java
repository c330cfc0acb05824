// Stand-in for the old WeChat SDK (not served on any reachable registry): makes an IWXAPI that registers nothing and handles no intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// no WeChat app sends requests or responses here
				return false;
			}
		};
	}
}
