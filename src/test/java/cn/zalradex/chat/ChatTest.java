/*
 * Tests text, face, GIF and status messages on the chat screen ListMSG between a couple on the
 * stub server, plus paging, push refresh, deletion and resending. setUp logs in the first user;
 * tests of the receiving side log in the second and open a new chat. Sends are waited on until the
 * row's status is 2, so ids and contents are compared only after the round trip. Clearing
 * Db.sessions makes the server stop answering this phone until the saved copy is put back.
 */
package cn.zalradex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalradex.ListMSG;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JDialog;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.MsgItem;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.server.ChatCommands;
import cn.zalradex.server.Db;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Db.User boy, girl;

	@Before
	public void couple() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		boy = c[0];
		girl = c[1];
		TestSupport.loginAs(boy);
	}

	@Test
	public void textIsSentAndThePartnerGetsIt() {
		ListMSG chat = Screen.openChat().get();
		EditText edit = (EditText) chat.findViewById(R.id.editMessage);
		Button send = (Button) chat.findViewById(R.id.btnSend);

		send.performClick();
		// With nothing typed, the send button must only raise a toast, and nothing may reach the
		// server.
		assertEquals(chat.getString(R.string.msg_tooless), ShadowToast.getTextOfLatestToast());
		assertTrue(Screen.onServer(1).isEmpty());

		edit.setText("今晚一起吃饭吧");
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		Screen.until(chat, () -> chat.getList().size() == 1 && chat.getList().get(0).getsStatus() == 2);
		ChatCommands.Msg onServer = Screen.onServer(1).get(0);
		assertEquals("今晚一起吃饭吧", onServer.content);
		assertEquals(boy.id, onServer.userId);
		// The row takes the id the server gave the message, and the input box is cleared after the
		// send.
		assertEquals(onServer.id, chat.getList().get(0).getMsgId());
		assertEquals("", edit.getText().toString());

		TestSupport.loginAs(girl);
		ListMSG partner = Screen.openChat().get();
		Screen.until(partner, () -> partner.getList().size() == 1);
		MsgItem got = partner.getList().get(0);
		assertEquals("今晚一起吃饭吧", got.getContent());
		assertEquals(boy.id, got.getUserId());
		assertEquals("今晚一起吃饭吧", Screen.find(partner.getWindow().getDecorView(), R.id.title, TextView.class).getText().toString());
	}

	@Test
	public void faceKeepsItsCodeAndGifIsSent() {
		ListMSG chat = Screen.openChat().get();
		chat.findViewById(R.id.btnAddFace).performClick();
		Screen.draw(chat);
		GridView faces = Screen.find(chat.findViewById(R.id.emotionKeyboard), R.id.egrid, GridView.class);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		EditText edit = (EditText) chat.findViewById(R.id.editMessage);
		// Picking the first face puts its code into the box as text carrying an ImageSpan; that
		// code must be sent unchanged and shown as an image again in the row.
		String code = edit.getText().toString();
		assertTrue(edit.getText().getSpans(0, code.length(), ImageSpan.class).length > 0);
		chat.findViewById(R.id.btnSend).performClick();
		Screen.until(chat, () -> !Screen.onServer(1).isEmpty() && chat.getList().get(0).getsStatus() == 2);
		assertEquals(code, Screen.onServer(1).get(0).content);
		TextView row = Screen.find(chat.getWindow().getDecorView(), R.id.title, TextView.class);
		assertTrue(((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length > 0);

		// the second tab holds the GIF pack that comes with the app
		GridView gifs = Screen.find(chat.findViewById(R.id.emotionKeyboard), R.id.gifgrid, GridView.class);
		// The first item of the GIF grid sends its name, tusiji_13, as a kind-6 message, and the
		// row shows it as a drawable.
		gifs.getChildAt(0).performClick();
		Screen.until(chat, () -> !Screen.onServer(6).isEmpty() && chat.getList().get(1).getsStatus() == 2);
		assertEquals("tusiji_13", Screen.onServer(6).get(0).content);
		assertTrue(Screen.find(chat.getWindow().getDecorView(), R.id.gifContent, ImageView.class).getDrawable() != null);
	}

	@Test
	public void statusIsSentFromTheStatusPager() {
		ListMSG chat = Screen.openChat().get();
		View more = chat.findViewById(R.id.addMore);
		// Up to two taps on + are enough to reach an open panel, whichever state it starts in.
		for (int i = 0; i < 2 && more.getVisibility() != View.VISIBLE; i++)
			chat.findViewById(R.id.btnAdd).performClick();
		// Back closes the panel, and one tap on "+" opens it again
		chat.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, more.getVisibility());
		chat.findViewById(R.id.btnAdd).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		// Item 4 of the panel opens the status pager.
		Screen.addMore(chat, 4);
		Screen.until(chat, () -> chat.findViewById(R.id.addStatusPanel).getVisibility() == View.VISIBLE);
		GridView statuses = Screen.find(chat.findViewById(R.id.addStatus), R.id.sgrid, GridView.class);
		// page one starts with "missing you", code 0
		statuses.getChildAt(0).performClick();
		Screen.until(chat, () -> !Screen.onServer(5).isEmpty() && chat.getList().get(0).getsStatus() == 2);
		// The content is the status code, two bars and the text; the row shows only the text.
		assertEquals("0||我想你了", Screen.onServer(5).get(0).content);
		assertEquals("我想你了", Screen.find(chat.getWindow().getDecorView(), R.id.statusDescription, TextView.class).getText().toString());
	}

	@Test
	public void aMessageOfAnUnknownKindLeavesAnEmptyRow() {
		ChatCommands.add(girl, 9, "新版本的消息");
		ChatCommands.add(girl, 1, "在吗");
		ListMSG chat = Screen.openChat().get();
		Screen.until(chat, () -> chat.getList().size() == 2);
		// Only the kind-1 text is expected in the title view found; the kind-9 row stays empty
		// without breaking the list.
		assertEquals("在吗", Screen.find(chat.getWindow().getDecorView(), R.id.title, TextView.class).getText().toString());
	}

	@Test
	public void pullShowsOlderMessagesAndPushBringsNewOnes() {
		for (int i = 1; i <= 12; i++)
			ChatCommands.add(girl, 1, "第" + i + "条");
		ActivityController<ListMSG> c = Screen.openChat();
		ListMSG chat = c.get();
		// The first load holds the newest 10 of the 12, so it starts at 第3条; the pull brings the
		// remaining 2, and the list then starts at 第1条.
		Screen.until(chat, () -> chat.getList().size() == 10);
		assertEquals("第3条", chat.getList().get(0).getContent());

		pullDown(chat);
		Screen.until(chat, () -> chat.getList().size() == 12);
		assertEquals("第1条", chat.getList().get(0).getContent());

		ChatCommands.add(girl, 1, "新消息");
		// what the push receivers post when a message arrives
		JSession.getInstance().getMsgHandler().sendEmptyMessage(2110);
		// After the handler message, the new message must be fetched and land last, at index 12.
		Screen.until(chat, () -> chat.getList().size() == 13);
		assertEquals("新消息", chat.getList().get(12).getContent());
	}

	@Test
	public void olderMessagesKeptOnThePhoneShowWithoutTheServer() {
		for (int i = 1; i <= 12; i++)
			ChatCommands.add(girl, 1, "第" + i + "条");
		ListMSG first = Screen.openChat().get();
		Screen.until(first, () -> first.getList().size() == 10);
		// The first screen's pull brings all 12 onto the phone before a second screen is opened.
		pullDown(first);
		Screen.until(first, () -> first.getList().size() == 12);

		ListMSG again = Screen.openChat().get();
		Screen.until(again, () -> again.getList().size() == 10);
		// the server no longer answers this phone
		Map<String, Integer> sessions = new HashMap<String, Integer>(Db.sessions);
		// The sessions are copied first so they can be restored after the offline pull.
		Db.sessions.clear();
		pullDown(again);
		// With the server silent, the pull must still show the two older messages kept locally.
		Screen.until(again, () -> again.getList().size() == 12);
		assertEquals("第1条", again.getList().get(0).getContent());
		Db.sessions.putAll(sessions);
	}

	@Test
	public void ownMessageIsDeleted() {
		ChatCommands.Msg mine = ChatCommands.add(boy, 1, "发错了");
		ListMSG chat = Screen.openChat().get();
		Screen.until(chat, () -> chat.getList().size() == 1);

		// Long press on the row, then the second button of the menu dialog, then the delete
		// confirmation.
		Screen.find(chat.getWindow().getDecorView(), R.id.title, TextView.class).performLongClick();
		((JDialog) ShadowDialog.getLatestDialog()).getButton(ModeType.DIALOG_BUTTON_TYPE.BTNTWO).performClick();
		((JDialog) ShadowDialog.getLatestDialog()).getButton(ModeType.DIALOG_BUTTON_TYPE.DEL_CONFIRM).performClick();
		Screen.until(chat, () -> chat.getList().isEmpty());
		assertEquals(-1, mine.status);
	}

	@Test
	public void failedGifIsSentAgainFromTheRedMark() {
		ListMSG chat = Screen.openChat().get();
		Map<String, Integer> sessions = new HashMap<String, Integer>(Db.sessions);
		// Clearing the sessions before the tap makes the GIF send fail, leaving the row at status
		// 119 with its red mark shown.
		Db.sessions.clear();
		chat.findViewById(R.id.btnAddFace).performClick();
		Screen.draw(chat);
		Screen.find(chat.findViewById(R.id.emotionKeyboard), R.id.gifgrid, GridView.class).getChildAt(0).performClick();
		Screen.until(chat, () -> chat.getList().size() == 1 && chat.getList().get(0).getsStatus() == 119);
		ImageView red = Screen.find(chat.getWindow().getDecorView(), R.id.status_notice, ImageView.class);
		assertEquals(View.VISIBLE, red.getVisibility());

		// Sessions come back before the red mark is tapped and RE_SEND chosen, so the second
		// attempt reaches the server and the row takes the server's id.
		Db.sessions.putAll(sessions);
		red.performClick();
		((JDialog) ShadowDialog.getLatestDialog()).getButton(ModeType.DIALOG_BUTTON_TYPE.RE_SEND).performClick();
		Screen.until(chat, () -> chat.getList().get(0).getsStatus() == 2);
		assertEquals("tusiji_13", Screen.onServer(6).get(0).content);
		assertEquals(Screen.onServer(6).get(0).id, chat.getList().get(0).getMsgId());
	}

	/** Drags the list down from its top, as a finger does to load older messages. */
	private static void pullDown(ListMSG chat) {
		// All events share one timestamp; the finger goes down at y 100, makes 13 moves in steps
		// of 40 from 120 to 600, and lifts at 600, a drag of 500 pixels.
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.listMsgView);
		Screen.draw(chat);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		for (int y = 120; y <= 600; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 600, 0));
	}
}
