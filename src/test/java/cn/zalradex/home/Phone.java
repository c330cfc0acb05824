package cn.zalradex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.zalradex.TestSupport;

/** What the phone does for these tests: say which screen is in front, deliver pushes. */
final class Phone {
	private Phone() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The next activity started since the last call, or null. */
	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static String startedName() {
		Intent i = started();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** What ActivityManager.getRunningTasks reports as the screen in front. */
	static void inFront(Class<?> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app(), screen);
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** Delivers an XG push the way the push service does: a broadcast to the app's receiver. */
	static void xgPush(int msgType, String data) {
		Intent i = new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE");
		i.setPackage(app().getPackageName());
		i.putExtra("custom_content", push(msgType, data));
		app().sendBroadcast(i);
		TestSupport.until(() -> true);
	}

	/** Delivers a Xiaomi pass-through push. */
	static void miPush(int msgType, String data) {
		Intent i = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
		i.setPackage(app().getPackageName());
		i.putExtra("content", push(msgType, data));
		app().sendBroadcast(i);
		TestSupport.until(() -> true);
	}

	private static String push(int msgType, String data) {
		// the notification sound is a real resource; the player only needs to know its length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
		o.put("msg_type", msgType);
		o.put("data", data);
		return o.toJSONString();
	}
}
