package cn.zalradex;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import cn.zalradex.data.JSession;
import cn.zalradex.server.Db;
import cn.zalradex.server.StubServer;

/** What the tests share: the stand-in server, waiting for the app's threads, and a couple with a blog. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the stand-in server once and forgets what earlier tests left in it. */
	public static void server() {
		try {
			StubServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		StubServer.reset();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Logs the user in through the app's own Login screen (fields, button, LoginRunnable and the reply
	 * handling), so that the session and the local database hold the user, as after a real log-in.
	 */
	public static Activity loginAs(Db.User user) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.user_tel)).setText(user.email);
		((EditText) login.findViewById(R.id.user_password)).setText(user.password);
		login.findViewById(R.id.login_btn).performClick();
		until(() -> JSession.getInstance().getuserId() == user.id
				&& shadowOf(login).peekNextStartedActivity() != null);
		shadowOf(login).getNextStartedActivity();
		return login;
	}

	/** Two users on the server who share one blog; [0] is the boy, [1] the girl. Password "123456". */
	public static Db.User[] couple() {
		Db.User boy = Db.newUser("boy@test.example", "13800000001", "123456", "阿明", 1);
		Db.User girl = Db.newUser("girl@test.example", "13800000002", "123456", "小红", 2);
		Db.join(boy, girl);
		return new Db.User[] { boy, girl };
	}
}
