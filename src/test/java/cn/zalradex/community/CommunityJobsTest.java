package cn.zalradex.community;

import static cn.zalradex.community.Screens.dialog;
import static cn.zalradex.community.Screens.dialogText;
import static cn.zalradex.community.Screens.next;
import static cn.zalradex.community.Screens.row;
import static cn.zalradex.community.Screens.rows;
import static cn.zalradex.community.Screens.tab;
import static cn.zalradex.community.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import cn.zalradex.ListCommunity;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.q.ReadQ;
import cn.zalradex.server.CommunityCommands;
import cn.zalradex.server.CommunityCommands.Answer;
import cn.zalradex.server.CommunityCommands.Question;
import cn.zalradex.server.Db;
import cn.zalradex.server.DiaryCommands;

/** Issue 9: the community jobs, each from the home screen's community icon, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	private Db.User boy, girl;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		boy = c[0];
		girl = c[1];
		Screens.clearLists();
		TestSupport.loginAs(boy);
	}

	@Test
	public void browsesTheTabsFiltersAndPullsNewerAndOlder() {
		for (int i = 0; i < 12; i++)
			CommunityCommands.addQuestion(i % 2 == 0 ? boy : girl, 2, "问题" + i, "第" + i + "个问题的内容", "", 100 - i);
		CommunityCommands.addQuestion(girl, 5, "VIP问题", "只在VIP里看到的问题", "", 50);
		CommunityCommands.addQuestion(girl, 1, "加班", "今天又加班到很晚", "吐槽", 40);
		CommunityCommands.addQuestion(boy, 1, "猫", "猫把键盘按坏了", "搞笑", 30);
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		PullToRefreshListView wenwen = tab(list, 0);
		TestSupport.until(() -> rows(wenwen) == 10);
		assertEquals("问题11", text(row(wenwen, 0), R.id.title));

		Screens.pull(wenwen, false);
		TestSupport.until(() -> rows(wenwen) == 12);
		assertEquals("问题0", text(row(wenwen, 11), R.id.title));
		CommunityCommands.addQuestion(girl, 2, "新问题", "刚刚提的问题", "", 0);
		Screens.pull(wenwen, true);
		TestSupport.until(() -> rows(wenwen) == 10 && text(row(wenwen, 0), R.id.title).equals("新问题"));

		// "my questions": the six the boy asked
		((Spinner) list.findViewById(R.id.tag_1)).setSelection(4);
		TestSupport.until(() -> rows(wenwen) == 6);
		assertEquals("问题10", text(row(wenwen, 0), R.id.title));

		Screens.turnTo(list, 1);
		PullToRefreshListView vip = tab(list, 1);
		TestSupport.until(() -> rows(vip) == 1);
		assertEquals("VIP问题", text(row(vip, 0), R.id.title));
		assertTrue(!list.findViewById(R.id.tag_1).isShown() && !list.findViewById(R.id.titlebar_option).isShown());

		Screens.turnTo(list, 2);
		PullToRefreshListView bbs = tab(list, 2);
		TestSupport.until(() -> rows(bbs) == 2);
		((Spinner) list.findViewById(R.id.tag_2)).setSelection(2);
		TestSupport.until(() -> rows(bbs) == 1);
		assertEquals("加班", text(row(bbs, 0), R.id.title));
	}

	@Test
	public void readsAQuestionAnswersCommentsLikesAndPicksTheBest() {
		Question q = CommunityCommands.addQuestion(boy, 2, "怎么哄女朋友", "她生气了，我该怎么办？", "", 10);
		q.oil = 10;
		Answer a = CommunityCommands.addAnswer(girl, q, "先认真道歉，再请她吃好吃的。");
		int girlOil = girl.oil;
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		PullToRefreshListView wenwen = tab(list, 0);
		TestSupport.until(() -> rows(wenwen) == 1);
		row(wenwen, 0).findViewById(R.id.answerCnt).performClick();
		ReadQ read = next(list, ReadQ.class);
		LinearLayout answers = read.findViewById(R.id.answersPanel);
		TestSupport.until(() -> answers.getChildCount() == 1);
		assertEquals("怎么哄女朋友", text(read.getWindow().getDecorView(), R.id.qtitle));
		assertEquals("10", text(read.getWindow().getDecorView(), R.id.qprice_oil));

		// answer the question
		read.findViewById(R.id.btnDoAnswer).performClick();
		send(read, "我也觉得要多陪陪她");
		TestSupport.until(() -> answers.getChildCount() == 2);
		assertEquals("我也觉得要多陪陪她", text(answers.getChildAt(0), R.id.content));
		assertEquals(2, CommunityCommands.answers.size());

		// comment on her answer
		View hers = answers.findViewWithTag(a.id);
		hers.findViewById(R.id.content).performClick();
		send(read, "这个办法我试过，有用");
		TestSupport.until(() -> text(answers.findViewWithTag(a.id), R.id.replyCnt).equals("1"));
		assertEquals(1, ((LinearLayout) answers.findViewWithTag(a.id).findViewById(R.id.Acomment)).getChildCount());
		assertEquals(1, DiaryCommands.commentCount("ANSWER", a.id));

		// like it
		answers.findViewWithTag(a.id).findViewById(R.id.niceCnt).performClick();
		dialog().getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
		TestSupport.until(() -> text(answers.findViewWithTag(a.id), R.id.niceCnt).equals("1"));
		assertEquals(1, DiaryCommands.agreeCount(1, a.id));

		// pick it as the best: the asker's own answer offers no such button
		assertEquals(View.GONE, answers.getChildAt(0).findViewById(R.id.setBest).getVisibility());
		answers.findViewWithTag(a.id).findViewById(R.id.setBest).performClick();
		dialog().getButton(DIALOG_BUTTON_TYPE.BTNONE).performClick();
		TestSupport.until(() -> answers.findViewWithTag(a.id).findViewById(R.id.isBest).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, answers.findViewWithTag(a.id).findViewById(R.id.setBest).getVisibility());
		assertEquals(a.id, q.bestAnswerId);
		assertEquals(girlOil + 10, girl.oil);
		// the comment stays with the answer when the page is drawn again
		assertEquals(1, ((LinearLayout) answers.findViewWithTag(a.id).findViewById(R.id.Acomment)).getChildCount());
	}

	/** Types in the screen's input bar and sends. */
	private static void send(ReadQ read, String text) {
		View bar = read.findViewById(R.id.addComment);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((TextView) bar.findViewById(R.id.editText)).setText(text);
		bar.findViewById(R.id.btnSend).performClick();
		TestSupport.until(() -> true);
	}
}
