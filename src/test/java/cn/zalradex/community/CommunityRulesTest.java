/*
 * Checks the rules behind the community screens: balance limits on rewards, refusal of too-short
 * and repeated answers, who sees "set best", a tag whose cache is unreadable, and opening a
 * question from a notice. Each test seeds the server through CommunityCommands, logs in whoever it
 * needs (setUp logs no one in) and reads results from dialogs, toasts, drawn rows or the server's
 * maps. open() reaches the reader through the list the way a tap does, and send() types into the
 * reader's input bar.
 */
package cn.zalradex.community;

import static cn.zalradex.community.Screens.dialog;
import static cn.zalradex.community.Screens.dialogText;
import static cn.zalradex.community.Screens.next;
import static cn.zalradex.community.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import cn.zalradex.ListCommunity;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.q.AddQ;
import cn.zalradex.q.ReadQ;
import cn.zalradex.server.CommunityCommands;
import cn.zalradex.server.CommunityCommands.Answer;
import cn.zalradex.server.CommunityCommands.Question;
import cn.zalradex.server.Db;

/** The rules the community jobs rest on: balances, short and repeated answers, who may pick the best, notice entries. */
@RunWith(RobolectricTestRunner.class)
public class CommunityRulesTest {

	private Db.User boy, girl;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		boy = c[0];
		girl = c[1];
		// QKeyList lives for the whole process, so its tab lists and current tags are reset before
		// each test.
		Screens.clearLists();
	}

	@Test
	public void aRewardBeyondTheBalanceIsRefusedAndTheBalanceShown() {
		boy.oil = 3;
		// The balance is set before login so that the session reads 3.
		TestSupport.loginAs(boy);
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		list.findViewById(R.id.titlebar_option).performClick();
		AddQ add = next(list, AddQ.class);
		((TextView) add.findViewById(R.id.title)).setText("求推荐餐厅");
		((TextView) add.findViewById(R.id.content)).setText("周年纪念想找个安静的地方");
		((TextView) add.findViewById(R.id.Oil)).setText("8");
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> dialogText().startsWith(add.getString(R.string.q_oil_isnotenough)));
		// The refusal names the balance, your_own followed by 3, and neither the session nor the
		// server balance changes, nor is any question stored.
		assertTrue(dialogText().contains(add.getString(R.string.your_own) + "3"));
		assertEquals(3, JSession.getInstance().user_oil);
		assertEquals(3, boy.oil);
		assertTrue(CommunityCommands.questions.isEmpty());
	}

	@Test
	public void aTagWhoseCacheCannotBeReadShowsItsOwnQuestionsAndNotTheLastTags() {
		CommunityCommands.addQuestion(girl, 2, "她的问题", "她问的", "", 10);
		CommunityCommands.addQuestion(boy, 2, "我的问题", "我问的", "", 5);
		TestSupport.loginAs(boy);
		// The cache entry is stamped with the current time so it looks fresh, while its save_list
		// isn't a list the cache can read.
		JSession.getInstance().getSharedPreferences("zalradex_cache_q_WenWen_wenwen_isubmit", 0).edit()
				.putLong("save_time", System.currentTimeMillis() / 1000).putString("save_list", "AAAA").commit();
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		PullToRefreshListView wenwen = Screens.tab(list, 0);
		TestSupport.until(() -> Screens.rows(wenwen) == 2);
		((Spinner) list.findViewById(R.id.tag_1)).setSelection(4);
		// Choosing the boy's own questions must show only his one row, not the two rows the
		// previous tag showed.
		TestSupport.until(() -> Screens.rows(wenwen) == 1);
		assertEquals("我的问题", text(Screens.row(wenwen, 0), R.id.title));
	}

	@Test
	public void shortAndRepeatedAnswersAreRefusedAndOnlyTheAskerMayPickTheBest() {
		Question q = CommunityCommands.addQuestion(boy, 2, "异地恋怎么维持", "我们相隔一千公里", "", 5);
		Answer mine = CommunityCommands.addAnswer(girl, q, "每天视频聊一会儿");
		// The boy asked and the girl answered; she logs in, so no answer, her own included, offers
		// "set best".
		TestSupport.loginAs(girl);
		ReadQ read = open();
		LinearLayout answers = read.findViewById(R.id.answersPanel);
		TestSupport.until(() -> answers.getChildCount() == 1);
		// she did not ask: no answer offers "pick as best"
		assertEquals(View.GONE, answers.findViewWithTag(mine.id).findViewById(R.id.setBest).getVisibility());

		read.findViewById(R.id.btnDoAnswer).performClick();
		send(read, "好");
		// A one-character answer is refused at once with the notice_TOOLESS dialog, before
		// anything reaches the server.
		assertEquals(read.getString(R.string.notice_TOOLESS), dialogText());
		dialog().dismiss();
		send(read, "每天视频聊一会儿");
		// Text equal to an existing answer is refused with the answer_repeated toast, and the
		// server keeps one answer.
		TestSupport.until(() -> toastShows(read.getString(R.string.answer_repeated)));
		assertEquals(1, CommunityCommands.answers.size());
	}

	@Test
	public void aReplyNoticeOpensTheQuestionWithThePushedAnswerFirstAndReturnsToTheList() {
		Question q = CommunityCommands.addQuestion(boy, 2, "送什么花", "第一次见她父母", "", 30);
		CommunityCommands.addAnswer(boy, q, "我自己先说说：康乃馨吧");
		Answer hers = CommunityCommands.addAnswer(girl, q, "百合就很好");
		TestSupport.loginAs(boy);
		// the answer JSON that the message list builds for ReadQ (values as strings)
		String message = "{\"Answer\":\"百合就很好\",\"AnswerId\":\"" + hers.id + "\",\"QuestionId\":\"" + q.id
				+ "\",\"UserId\":\"" + girl.id + "\",\"IsExpert\":\"0\",\"IsDarren\":\"0\",\"ReplyTime\":\"\",\"Name\":\"\","
				+ "\"IsBest\":\"0\",\"Agree\":\"0\",\"Against\":\"0\",\"Gender\":\"0\",\"From\":\"5\",\"Status\":\"1\","
				+ "\"VIP\":\"0\",\"Head\":\"\",\"Type\":\"1\"}";
		Bundle b = new Bundle();
		b.putString("message", message);
		// These extras mimic how the notice list starts the reader: a position of -1 and a push
		// flag.
		b.putInt("position", -1);
		b.putBoolean("fromPush", true);
		b.putInt("from", 9);
		b.putString("from2", "NoticeItemActivity");
		ReadQ read = Robolectric.buildActivity(ReadQ.class, new Intent().putExtra("info", b)).setup().get();
		LinearLayout answers = read.findViewById(R.id.answersPanel);
		TestSupport.until(() -> answers.getChildCount() == 2);
		assertEquals("送什么花", text(read.getWindow().getDecorView(), R.id.qtitle));
		assertEquals("百合就很好", text(answers.getChildAt(0), R.id.content));
		// The pushed answer is drawn first; its name is shown even though the message's Name is
		// empty, so it comes from the fetched page.
		assertEquals("小红", text(answers.getChildAt(0), R.id.username));

		read.findViewById(R.id.titlebar_back).performClick();
		// Back from a notice ends the reader with result code 203.
		assertEquals(203, shadowOf(read).getResultCode());
		assertTrue(read.isFinishing());
	}

	/** The reader as a tap on the first row of the question list opens it. */
	private static ReadQ open() {
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		// Waits until tab 0 holds exactly one row; the callers seed one question.
		TestSupport.until(() -> Screens.rows(Screens.tab(list, 0)) == 1);
		Screens.row(Screens.tab(list, 0), 0).findViewById(R.id.answerCnt).performClick();
		return next(list, ReadQ.class);
	}

	/**
	 * Unlike the send in the jobs test, it doesn't check that the bar is shown, so it works
	 * whether or not it is.
	 */
	private static void send(ReadQ read, String text) {
		View bar = read.findViewById(R.id.addComment);
		((TextView) bar.findViewById(R.id.editText)).setText(text);
		bar.findViewById(R.id.btnSend).performClick();
		TestSupport.until(() -> true);
	}

	private static boolean toastShows(String text) {
		// Reads the app's own toast view, not the toast's plain text.
		return ShadowToast.getLatestToast() != null && shows(ShadowToast.getLatestToast().getView(), text);
	}

	/**
	 * Searches depth-first and stops at the first TextView whose whole text matches; any other
	 * view counts as no match.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView)
			return text.equals(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}
}
