// Stand-in for the Xiaomi push SDK (not served on any reachable registry): registration completes at once, on this device, and its result (a registration id made here) reaches the app's receiver as a broadcast.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;

public class MiPushClient {
	public static final String COMMAND_REGISTER = "register";

	public static void registerPush(Context context, String appId, String appKey) {
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add("mi-" + UUID.randomUUID());
		Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		intent.setPackage(context.getPackageName());
		intent.putExtra("command", COMMAND_REGISTER);
		intent.putStringArrayListExtra("command_arguments", arguments);
		intent.putExtra("result_code", 0L);
		context.sendBroadcast(intent);
	}
}
