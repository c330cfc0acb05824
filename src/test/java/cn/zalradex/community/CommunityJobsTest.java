/*
 * Drives the community screens end to end under Robolectric: each test seeds the server's tables
 * through CommunityCommands, starts a screen, waits with TestSupport.until for lists or dialogs to
 * settle, and then taps views as a finger would. Screens supplies the tab lists, rows and dialogs,
 * and next() starts whatever screen the last tap asked for, failing if it is a different class.
 * State is shared through static server maps, the JSession singleton and QKeyList, so setUp must
 * rebuild the server, the couple and the lists before logging in.
 */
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

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import cn.zalradex.ListBBSItemAdapter;
import cn.zalradex.ListCommunity;
import cn.zalradex.ListCommunityBaike;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.Threads.GetQlistRunnable;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType;
import cn.zalradex.data.ModeType.DIALOG_BUTTON_TYPE;
import cn.zalradex.data.QItem;
import cn.zalradex.data.QKeyList;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.q.AboutEvent;
import cn.zalradex.q.AddBBS;
import cn.zalradex.q.AddQ;
import cn.zalradex.q.JoinHuodong;
import cn.zalradex.q.ReadBaike;
import cn.zalradex.q.ReadEvent;
import cn.zalradex.q.ReadEventPost;
import cn.zalradex.q.ReadQ;
import cn.zalradex.q.SerializableCache;
import cn.zalradex.server.CommunityCommands;
import cn.zalradex.server.CommunityCommands.Answer;
import cn.zalradex.server.CommunityCommands.Question;
import cn.zalradex.server.Db;
import cn.zalradex.server.DiaryCommands;
import cn.zalradex.server.StubServer;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

/** The community jobs, each from the home screen's community icon, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	/**
	 * The couple from TestSupport.couple(), index 0 as boy and 1 as girl; tests change their oil
	 * and vip fields directly to set up balances on the server side.
	 */
	private Db.User boy, girl;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		boy = c[0];
		girl = c[1];
		// QKeyList lives for the whole process, so without this step rows and tags cached by an
		// earlier test would appear in this one's lists.
		Screens.clearLists();
		// Logging in comes last because it needs the user just created by couple().
		TestSupport.loginAs(boy);
	}

	@Test
	public void browsesTheTabsFiltersAndPullsNewerAndOlder() {
		// Even i goes to the boy and odd i to the girl, so the boy asks six questions (i = 0, 2,
		// …, 10), which is the count the "my questions" filter must show later.
		for (int i = 0; i < 12; i++)
			CommunityCommands.addQuestion(i % 2 == 0 ? boy : girl, 2, "问题" + i, "第" + i + "个问题的内容", "", 100 - i);
		// Category 5 is expected only on the VIP tab, and category 1 (the next two, each with a
		// tag) only on the BBS tab.
		CommunityCommands.addQuestion(girl, 5, "VIP问题", "只在VIP里看到的问题", "", 50);
		CommunityCommands.addQuestion(girl, 1, "加班", "今天又加班到很晚", "吐槽", 40);
		CommunityCommands.addQuestion(boy, 1, "猫", "猫把键盘按坏了", "搞笑", 30);
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		PullToRefreshListView wenwen = tab(list, 0);
		// The first page holds 10 of the 12 category-2 questions, newest first, so row 0 is the
		// last one added (i = 11).
		TestSupport.until(() -> rows(wenwen) == 10);
		assertEquals("问题11", text(row(wenwen, 0), R.id.title));

		// A pull up asks for older rows and appends them: 10 + 2 = 12, with the first question
		// asked at the bottom.
		Screens.pull(wenwen, false);
		TestSupport.until(() -> rows(wenwen) == 12);
		assertEquals("问题0", text(row(wenwen, 11), R.id.title));
		CommunityCommands.addQuestion(girl, 2, "新问题", "刚刚提的问题", "", 0);
		Screens.pull(wenwen, true);
		// A pull down replaces the list with a fresh first page rather than adding to it: the
		// count drops back to 10 instead of 13, and the new question is on top.
		TestSupport.until(() -> rows(wenwen) == 10 && text(row(wenwen, 0), R.id.title).equals("新问题"));

		// "my questions": the six the boy asked
		((Spinner) list.findViewById(R.id.tag_1)).setSelection(4);
		// Spinner position 4 keeps only the boy's own questions; the new one was the girl's, so 6
		// remain and the newest of them (i = 10) comes first.
		TestSupport.until(() -> rows(wenwen) == 6);
		assertEquals("问题10", text(row(wenwen, 0), R.id.title));

		Screens.turnTo(list, 1);
		PullToRefreshListView vip = tab(list, 1);
		TestSupport.until(() -> rows(vip) == 1);
		assertEquals("VIP问题", text(row(vip, 0), R.id.title));
		// The VIP tab hides both the filter spinner and the title bar's option button.
		assertTrue(!list.findViewById(R.id.tag_1).isShown() && !list.findViewById(R.id.titlebar_option).isShown());

		Screens.turnTo(list, 2);
		PullToRefreshListView bbs = tab(list, 2);
		// Both category-1 questions show until the BBS spinner's position 2 narrows the list to
		// one.
		TestSupport.until(() -> rows(bbs) == 2);
		((Spinner) list.findViewById(R.id.tag_2)).setSelection(2);
		TestSupport.until(() -> rows(bbs) == 1);
		assertEquals("加班", text(row(bbs, 0), R.id.title));
	}

	@Test
	public void readsAQuestionAnswersCommentsLikesAndPicksTheBest() {
		Question q = CommunityCommands.addQuestion(boy, 2, "怎么哄女朋友", "她生气了，我该怎么办？", "", 10);
		// The reward is set on the stored question after it is created; the reader shows it as
		// "10", and the same amount is expected to move to the girl when her answer is picked.
		q.oil = 10;
		Answer a = CommunityCommands.addAnswer(girl, q, "先认真道歉，再请她吃好吃的。");
		int girlOil = girl.oil;
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		PullToRefreshListView wenwen = tab(list, 0);
		TestSupport.until(() -> rows(wenwen) == 1);
		// Tapping the answer count opens the reader; next() fails unless the started intent
		// targets ReadQ.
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
		// The new answer is drawn at index 0, above the girl's earlier one, and the server now
		// holds two answers.
		assertEquals("我也觉得要多陪陪她", text(answers.getChildAt(0), R.id.content));
		assertEquals(2, CommunityCommands.answers.size());

		// comment on her answer
		View hers = answers.findViewWithTag(a.id);
		hers.findViewById(R.id.content).performClick();
		send(read, "这个办法我试过，有用");
		// The reply count turns "1" once the comment is stored; the server keeps it under the
		// "ANSWER" kind with her answer's id.
		TestSupport.until(() -> text(answers.findViewWithTag(a.id), R.id.replyCnt).equals("1"));
		assertEquals(1, ((LinearLayout) answers.findViewWithTag(a.id).findViewById(R.id.Acomment)).getChildCount());
		assertEquals(1, DiaryCommands.commentCount("ANSWER", a.id));

		// like it
		answers.findViewWithTag(a.id).findViewById(R.id.niceCnt).performClick();
		// The like first asks for confirmation in a JDialog, and BTNONE confirms it.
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
		// Picking the best hides setBest, shows isBest, records the answer on the question and
		// pays the 10 reward: the girl's oil rises by exactly 10.
		assertEquals(girlOil + 10, girl.oil);
		// the comment and the like stay with the answer when the page is drawn again
		assertEquals("1", text(answers.findViewWithTag(a.id), R.id.niceCnt));
		// These checks run after the best pick redraws the page, so the count and the comment rows
		// must survive the redraw.
		assertEquals(1, ((LinearLayout) answers.findViewWithTag(a.id).findViewById(R.id.Acomment)).getChildCount());
	}

	@Test
	public void asksAQuestionWithARewardAndRefusesOneWithoutTitleOrContent() {
		boy.oil = 20;
		// The balance is set before logging in again so that the session reads 20; sessionOil is
		// then the figure the session must lower.
		TestSupport.loginAs(boy);
		int sessionOil = JSession.getInstance().user_oil;
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		list.findViewById(R.id.titlebar_option).performClick();
		AddQ add = next(list, AddQ.class);

		add.findViewById(R.id.titlebar_option).performClick();
		// An empty title is refused first, and a title without content next; after both refusals
		// the server still holds no question.
		TestSupport.until(() -> dialogText().equals(add.getString(R.string.q_notitle)));
		dialog().dismiss();
		((TextView) add.findViewById(R.id.title)).setText("纪念日送什么");
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> dialogText().equals(add.getString(R.string.q_nocontent)));
		dialog().dismiss();
		assertTrue(CommunityCommands.questions.isEmpty());

		((TextView) add.findViewById(R.id.content)).setText("在一起三年了，想送她一个特别的礼物");
		add.findViewById(R.id.btnAddPrice).performClick();
		((TextView) add.findViewById(R.id.Oil)).setText("5");
		add.findViewById(R.id.titlebar_option).performClick();
		// A successful post is recognised by the dialog that offers a BACK button.
		TestSupport.until(() -> dialog().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		Question q = CommunityCommands.questions.values().iterator().next();
		assertEquals("纪念日送什么", q.title);
		assertEquals(5, q.oil);
		// The 5 reward comes off both balances: 20 − 5 = 15 on the server, and the session's
		// figure drops by the same 5.
		assertEquals(15, boy.oil);
		assertEquals(sessionOil - 5, JSession.getInstance().user_oil);

		// the same question again is refused as a repeat
		((TextView) add.findViewById(R.id.title)).setText("纪念日送什么");
		((TextView) add.findViewById(R.id.content)).setText("在一起三年了，想送她一个特别的礼物");
		add.findViewById(R.id.titlebar_option).performClick();
		// Sending the identical title and content again gets q_repeated, and the server still
		// holds a single question.
		TestSupport.until(() -> dialogText().equals(add.getString(R.string.q_repeated)));
		assertEquals(1, CommunityCommands.questions.size());

		// back in the list, the question is there
		dialog().dismiss();
		add.findViewById(R.id.titlebar_back).performClick();
		// Going back from AddQ starts a new list screen, which must fetch the question with its
		// reward shown as "5".
		ListCommunity again = next(add, ListCommunity.class);
		PullToRefreshListView wenwen = tab(again, 0);
		TestSupport.until(() -> rows(wenwen) == 1);
		assertEquals("纪念日送什么", text(row(wenwen, 0), R.id.title));
		assertEquals("5", text(row(wenwen, 0), R.id.qprice_oil));
	}

	@Test
	public void postsToTheBbsWithPhotos() throws Exception {
		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		Screens.turnTo(list, 2);
		list.findViewById(R.id.titlebar_option).performClick();
		// The controller is kept because addPhoto hands the upload screen's result back to it
		// through newIntent.
		ActivityController<AddBBS> c = Robolectric.buildActivity(AddBBS.class, shadowOf(list).getNextStartedActivity()).setup();
		AddBBS add = c.get();
		int photo = Screens.addPhoto(c, add);
		((TextView) add.findViewById(R.id.title)).setText("周末去爬山");
		((TextView) add.findViewById(R.id.content)).setText("山顶的风景太美了，分享几张照片");
		add.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> dialog().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		Question q = CommunityCommands.questions.values().iterator().next();
		// A post made from the BBS tab is stored under category 1, carrying exactly the one
		// uploaded photo id.
		assertEquals(1, q.cateId);
		assertEquals(Arrays.asList(photo), q.photoIds);

		PullToRefreshListView bbs = tab(list, 2);
		// The BBS tab had loaded before the post existed, so only a pull down brings it in; a row
		// with a photo shows img1.
		Screens.pull(bbs, true);
		TestSupport.until(() -> rows(bbs) == 1);
		View r = row(bbs, 0);
		assertEquals("周末去爬山", text(r, R.id.title));
		assertEquals(View.VISIBLE, r.findViewById(R.id.img1).getVisibility());
	}

	@Test
	public void browsesTheEncyclopediaReadsAnArticleAndSharesIt() {
		CommunityCommands.addBaike("第一次约会穿什么", "干净、舒服、得体最重要。", "约会", 20);
		CommunityCommands.Baike b = CommunityCommands.addBaike("怎样记住纪念日", "把日子写进我们的日记本。", "纪念日", 10);
		ListCommunityBaike list = Robolectric.buildActivity(ListCommunityBaike.class).setup().get();
		PullToRefreshListView baike = tab(list, 0);
		TestSupport.until(() -> rows(baike) == 2);
		// Row 0 is the article added second.
		assertEquals("怎样记住纪念日", text(row(baike, 0), R.id.title));
		row(baike, 0).findViewById(R.id.title).performClick();
		ReadBaike read = next(list, ReadBaike.class);
		assertEquals("怎样记住纪念日", text(read.getWindow().getDecorView(), R.id.qtitle));

		read.findViewById(R.id.titlebar_option).performClick();
		// Tapping the option button prepares the share: the share service's media carries the
		// article title and a target link ending in its id.
		BaseShareContent shared = (BaseShareContent) UMServiceFactory.getUMSocialService("com.umeng.share").getShareMedia();
		assertEquals("怎样记住纪念日", shared.getTitle());
		assertEquals("http://m.site.example/k/" + b.id, shared.getTargetUrl());
	}

	@Test
	public void showsTheEventBannerAndPageReadsRankedEntriesAndJoinsWithADiary() {
		CommunityCommands.addEvent("七夕征文", "写下你们的七夕故事", "七夕", StubServer.FILE_HOST + "/files/banner.png");
		int first = CommunityCommands.addEntry(girl, "七夕", "第一次约会", "那天下着小雨，我们躲在书店里");
		CommunityCommands.addEntry(boy, "七夕", "我们的七夕", "一起看了一场电影");
		CommunityCommands.vote(boy, first);
		// Both votes go to the first entry, so it must rank 1 with a like count of "2" and come
		// before the unvoted entry.
		CommunityCommands.vote(girl, first);

		ListCommunity list = Robolectric.buildActivity(ListCommunity.class).setup().get();
		View banner = list.findViewById(R.id.event_banner);
		// The banner appears only once the event has been fetched, and tapping it opens
		// AboutEvent.
		TestSupport.until(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();
		AboutEvent about = next(list, AboutEvent.class);
		assertEquals("七夕征文", text(about.getWindow().getDecorView(), R.id.event_title));

		// an event row, as the community list holds it after the events are fetched
		List<QItem> events = new ArrayList<QItem>();
		// Collects the rows of a message with what 1, found as the first element of its "msgData"
		// list; the handler runs on the main looper, which TestSupport.until lets run.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				if (m.what == 1)
					events.addAll((List<QItem>) m.getData().getParcelableArrayList("msgData").get(0));
			}
		};
		// Runs the event query on its own thread, at the top position, as the list screen does.
		new Thread(new GetQlistRunnable(JSession.getInstance().getCookie(), ModeType.QTYPE.HUODONG, "活动", h,
				ModeType.PULL_POSITION.TOP, list)).start();
		TestSupport.until(() -> events.size() == 1);
		// The fetched row goes into the shared QKeyList list, and the adapter below is built over
		// that list to draw it.
		QKeyList.getInstance().getQList().addAll(events);
		ListBBSItemAdapter rows = new ListBBSItemAdapter(list, QKeyList.getInstance().getQList(), boy.id,
				JSession.getInstance().getDir(4), ModeType.CLASS_NAME.LISTCOMMUNITY);
		// The LinearLayout only serves as a parent for building the row.
		rows.getView(0, null, new LinearLayout(list)).findViewById(R.id.title).performClick();
		ReadEvent read = next(list, ReadEvent.class);
		LinearLayout posts = read.findViewById(R.id.answersPanel);
		// ReadEvent lists both entries, ranked, with the voted one first.
		TestSupport.until(() -> posts.getChildCount() == 2);
		assertEquals("1", text(posts.getChildAt(0), R.id.rank));
		assertEquals("2", text(posts.getChildAt(0), R.id.niceCnt));
		assertEquals("那天下着小雨，我们躲在书店里", text(posts.getChildAt(0), R.id.content));

		// an entry opens with its text; its comment button opens and shuts the comment input
		posts.getChildAt(0).findViewById(R.id.content).performClick();
		ReadEventPost post = next(read, ReadEventPost.class);
		assertEquals("那天下着小雨，我们躲在书店里", text(post.getWindow().getDecorView(), R.id.SummaryDiary));
		View input = post.findViewById(R.id.addComment);
		post.findViewById(R.id.btnAddComment).performClick();
		// The comment button toggles the input: the first tap shows it and the second hides it.
		assertTrue(input.isShown());
		post.findViewById(R.id.btnAddComment).performClick();
		assertTrue(!input.isShown());
		// two comments in a row both reach the server
		post.findViewById(R.id.btnAddComment).performClick();
		// Each comment is waited for on the server before the next is sent, so both are checked to
		// arrive.
		for (String comment : new String[] { "好浪漫的故事呀", "我们也去过那家书店" }) {
			((TextView) input.findViewById(R.id.editText)).setText(comment);
			input.findViewById(R.id.btnSend).performClick();
			TestSupport.until(() -> DiaryCommands.commentsOn(first).contains(comment));
		}

		read.findViewById(R.id.btnJoin).performClick();
		JoinHuodong join = next(read, JoinHuodong.class);
		((TextView) join.findViewById(R.id.diary_title)).setText("七夕的晚餐");
		((TextView) join.findViewById(R.id.diary_content)).setText("我们在家做了一顿烛光晚餐");
		join.findViewById(R.id.titlebar_option).performClick();
		TestSupport.until(() -> dialog().getButton(DIALOG_BUTTON_TYPE.BACK) != null);
		// Joining posts a diary as an entry: the two seeded entries plus this one make 3.
		assertEquals(3, CommunityCommands.entryCount("七夕"));
	}

	@Test
	public void checksVipAsTheListDoesAndCachesTheAnswer() throws Exception {
		boy.vip = 1;
		// Clearing the cache's preferences makes the first list ask the server, whose answer for a
		// VIP boy is cached as "1".
		JSession.getInstance().getSharedPreferences("zalradex_cache_q_vip_tag", 0).edit().clear().commit();
		Robolectric.buildActivity(ListCommunity.class).setup();
		TestSupport.until(() -> "1".equals(SerializableCache.loadVIPCache()));
		// within twelve hours the list asks no more
		boy.vip = 0;
		Robolectric.buildActivity(ListCommunity.class).setup();
		// The server now says the boy isn't VIP, and the sleep gives the second list time to ask;
		// the cache still reading "1" shows that no new query replaced it.
		Thread.sleep(1000);
		TestSupport.until(() -> true);
		assertEquals("1", SerializableCache.loadVIPCache());
	}

	/** Types in the screen's input bar and sends. */
	private static void send(ReadQ read, String text) {
		View bar = read.findViewById(R.id.addComment);
		// The bar must already be open, so each call has to follow a tap that shows it.
		assertEquals(View.VISIBLE, bar.getVisibility());
		((TextView) bar.findViewById(R.id.editText)).setText(text);
		bar.findViewById(R.id.btnSend).performClick();
		TestSupport.until(() -> true);
	}
}
