package cn.zalradex;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;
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

	/** Two users on the server who share one blog; [0] is the boy, [1] the girl. Password "123456". */
	public static Db.User[] couple() {
		Db.User boy = Db.newUser("boy@test.example", "13800000001", "123456", "阿明", 1);
		Db.User girl = Db.newUser("girl@test.example", "13800000002", "123456", "小红", 2);
		Db.join(boy, girl);
		return new Db.User[] { boy, girl };
	}
}
