// Stand-in for the Xiaomi push SDK (not served on any reachable registry): a pass-through message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
	private final String content;

	MiPushMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + "}";
	}
}
