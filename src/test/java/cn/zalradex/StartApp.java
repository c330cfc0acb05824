package cn.zalradex;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (see README): launches the activity that the manifest names as launcher, or the ones
 * given by -Dscreen=cn.zalradex.X[,cn.zalradex.Y...] (opened after a couple's boy logs in), under Robolectric
 * with the stand-in server running, prints the texts each screen shows and writes a PNG of it to
 * target/screens/. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		String names = System.getProperty("screen", "");
		if (names.isEmpty()) {
			shoot(launcher());
			return;
		}
		// a named screen opens as after a log-in: a couple on the server, the boy logged in through the app
		TestSupport.loginAs(TestSupport.couple()[0]);
		for (String name : names.split(",(?![^\\[]*\\])"))
			try {
				shoot(name.trim());
			} catch (Throwable e) {
				System.out.println("screen: " + name.trim() + " FAILED");
				e.printStackTrace(System.out);
			}
	}

	/** name is a class name, optionally followed by the extras a caller would pass (also as the "info" bundle): X[from=1;receive_id='1001']. */
	private static void shoot(String name) throws Exception {
		Intent intent = new Intent();
		if (name.endsWith("]")) {
			Bundle info = new Bundle();
			for (String kv : name.substring(name.indexOf('[') + 1, name.length() - 1).split(";")) {
				String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
				if (v.matches("-?\\d+"))
					info.putInt(k, Integer.parseInt(v));
				else if (v.matches("true|false"))
					info.putBoolean(k, Boolean.parseBoolean(v));
				else
					info.putString(k, v.replace("'", "")); // '1001' passes a number as a string
			}
			intent.putExtra("info", info);
			intent.putExtras(info); // some screens read plain extras
			name = name.substring(0, name.indexOf('['));
		}
		Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		TestSupport.until(() -> true);
		View root = activity.getWindow().getDecorView();
		System.out.println("screen: " + name);
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screens/" + name.substring(name.lastIndexOf('.') + 1) + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("picture: " + out.getAbsolutePath());
	}

	private static String launcher() throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
		Matcher m = Pattern.compile("<activity[^>]*android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
		if (!m.find())
			throw new IllegalStateException("no launcher activity in the manifest");
		return m.group(1).startsWith(".") ? "cn.zalradex" + m.group(1) : m.group(1);
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
