// Stand-in for the Xiaomi push SDK (not served on any reachable registry): the base receiver. A delivered pass-through push is a broadcast with action com.xiaomi.mipush.RECEIVE_MESSAGE and the extra "content"; a command result (MiPushClient.registerPush) carries "command", "command_arguments", "result_code" and "reason" instead.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.xiaomi.mipush.RECEIVE_MESSAGE".equals(intent.getAction()))
			return;
		String command = intent.getStringExtra("command");
		if (command == null) {
			onReceivePassThroughMessage(context, new MiPushMessage(intent.getStringExtra("content")));
			return;
		}
		MiPushCommandMessage message = new MiPushCommandMessage(command,
				intent.getStringArrayListExtra("command_arguments"),
				intent.getLongExtra("result_code", -1), intent.getStringExtra("reason"));
		if (MiPushClient.COMMAND_REGISTER.equals(command))
			onReceiveRegisterResult(context, message);
		else
			onCommandResult(context, message);
	}

	public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

	public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

	public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);

	public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
