package cn.zalradex.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.zalradex.Login;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.server.Db;

/** What the phone does for these tests: log in, say which screen is in front, deliver pushes. */
final class Phone {
	private Phone() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logs the user in through the login screen and waits until the session holds them. */
	static void login(Db.User u) {
		Activity a = Robolectric.buildActivity(Login.class).setup().get();
		((TextView) a.findViewById(R.id.user_tel)).setText(u.email);
		((TextView) a.findViewById(R.id.user_password)).setText(u.password);
		a.findViewById(R.id.login_btn).performClick();
		TestSupport.until(() -> JSession.getInstance().getuserId() == u.id);
		shadowOf(app()).clearNextStartedActivities();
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
		com.alibaba.fastjson.JSONObject o = new com.alibaba.fastjson.JSONObject();
		o.put("msg_type", msgType);
		o.put("data", data);
		return o.toJSONString();
	}
}
