package cn.zalradex.chat;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.server.ChatCommands;

/** What the chat tests share: opening the chat, drawing it, waiting, and the server's messages. */
final class Screen {

	private Screen() {
	}

	static ActivityController<ListMSG> openChat() {
		// a phone's screen is in touch mode: lists don't hold a selection
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<ListMSG> c = Robolectric.buildActivity(ListMSG.class).setup();
		// let the first page (GetNewMessages) arrive before the test acts
		long end = System.currentTimeMillis() + 500;
		TestSupport.until(() -> System.currentTimeMillis() > end);
		draw(c.get());
		return c;
	}

	/** Lays the window out as a phone would: list rows are bound (and own new rows sent) here. */
	static void draw(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** Opens the "+" panel and taps one of its cells (1 album, 2 camera, 3 position, 4 status). */
	static void addMore(ListMSG chat, int cell) {
		// "+" toggles the panel, and its open state is remembered from an earlier chat screen
		for (int i = 0; i < 2 && chat.findViewById(R.id.addMore).getVisibility() != View.VISIBLE; i++)
			chat.findViewById(R.id.btnAdd).performClick();
		GridView more = (GridView) chat.findViewById(R.id.gridAddMore);
		until(chat, () -> more.getChildCount() == 4);
		more.getChildAt(cell - 1).findViewById(R.id.imgbutton).performClick();
		TestSupport.until(() -> true);
	}

	/** Waits while the app talks to the server, redrawing the screen and letting delayed messages run. */
	static void until(Activity a, BooleanSupplier condition) {
		TestSupport.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			draw(a);
			return condition.getAsBoolean();
		});
	}

	/** The server's messages of one type, oldest first. */
	static List<ChatCommands.Msg> onServer(int type) {
		List<ChatCommands.Msg> list = new ArrayList<ChatCommands.Msg>();
		for (ChatCommands.Msg m : ChatCommands.messages.values())
			if (m.type == type)
				list.add(m);
		list.sort((x, y) -> x.id - y.id);
		return list;
	}

	/** All texts of a view tree, e.g. of the app's own toast view. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static String lastToast() {
		return ShadowToast.getLatestToast() == null ? "" : texts(ShadowToast.getLatestToast().getView()) + ShadowToast.getTextOfLatestToast();
	}

	/** The first view of the class with that id in the tree, depth first. */
	static <T extends View> T find(View root, int id, Class<T> type) {
		if (root.getId() == id && type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), id, type);
				if (found != null)
					return found;
			}
		return null;
	}
}
