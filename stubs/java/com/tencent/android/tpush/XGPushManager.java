// Stand-in for the Tencent XG push SDK (not served on any reachable registry): registration completes at once, on this device, with a token made here.
package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context, XGIOperateCallback callback) {
		callback.onSuccess("xg-" + UUID.randomUUID(), 0);
	}
}
