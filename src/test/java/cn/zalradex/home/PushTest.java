/*
 * Checks what each push type does when delivered through Phone.xgPush or Phone.miPush: the
 * notification it posts and the screen its tap opens, what it stores in the session or local
 * database, and when it refreshes an open screen instead. setUp logs in boy, puts Setting in
 * front, resets the cached notice switches and counts MediaPlayer creations in sounds as
 * notification sounds. The helpers find a notification by id, which is the push type number, and
 * read its tap intent and text.
 */
package cn.zalradex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.zalradex.ListMSG;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.data.JSession;
import cn.zalradex.data.ModeType.SET_TYPE;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.database.DatabaseHelper;
import cn.zalradex.guideui.CacheUtils;
import cn.zalradex.lockscreen.LockPatternUtils;
import cn.zalradex.server.Db;
import cn.zalradex.server.HomeCommands;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private Db.User boy, girl;
	/**
	 * JUnit makes a new instance for each test, so the count starts at 0 in every test.
	 */
	private int sounds;

	@Before
	public void setUp() {
		TestSupport.server();
		Db.User[] couple = TestSupport.couple();
		boy = couple[0];
		girl = couple[1];
		// the notice switches are cached for the process: start each test from the saved ones
		SettingKeyValue.NoticeSet = null;
		// Each created player counts as one sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds++);
		TestSupport.loginAs(boy);
		// With a screen other than the chat in front, pushes post notifications.
		Phone.inFront(Setting.class);
	}

	private static NotificationManager tray() {
		return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Notification shown(int id) {
		// Fails the test with an AssertionError when no active notification has the id.
		for (android.service.notification.StatusBarNotification n : shadowOf(tray()).getActiveNotifications())
			if (n.getId() == id)
				return n.getNotification();
		throw new AssertionError("no notification " + id);
	}

	/** The screen a notification's tap opens. */
	private static Intent tap(int id) {
		// The intent saved in the notification's PendingIntent.
		return shadowOf(shown(id).contentIntent).getSavedIntent();
	}

	private static String screen(int id) {
		return tap(id).getComponent().getClassName();
	}

	private static String text(int id) {
		return shown(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void chatPushNotifiesAndOpensTheChat_whileTheChatIsOpenItRefreshesInstead() {
		// The stored unread count is compared by its difference, so a count left from earlier does
		// not matter.
		int unread = CacheUtils.getInteger(Phone.app(), "TAG_TAB_ALL_NO_READ_NUM", 0);
		Phone.xgPush(201, "{\"SendUserId\":" + girl.id + ",\"Type\":1,\"Id\":9001,\"SendTime\":\"2024-05-01 10:00:00\",\"Content\":\"想你了\"}");
		assertEquals(ListMSG.class.getName(), screen(201));
		assertEquals("赶紧打开", text(201));
		assertEquals(unread + 1, CacheUtils.getInteger(Phone.app(), "TAG_TAB_ALL_NO_READ_NUM", 0));

		tray().cancelAll();
		List<Integer> refreshes = new ArrayList<Integer>();
		// Records the what of each message sent to the session's message handler.
		JSession.getInstance().saveMsgHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				refreshes.add(msg.what);
			}
		});
		// With ListMSG in front, a chat push sends one message, with what 2110, to that handler
		// and posts no notification.
		Phone.inFront(ListMSG.class);
		Phone.miPush(201, "{\"SendUserId\":" + girl.id + ",\"Type\":1,\"Id\":9002,\"SendTime\":\"2024-05-01 10:01:00\",\"Content\":\"在吗\"}");
		assertEquals(1, refreshes.size());
		assertEquals(2110, (int) refreshes.get(0));
		assertEquals(0, shadowOf(tray()).getActiveNotifications().length);
	}

	@Test
	public void withNoScreenOfTheAppOpenAChatPushStillNotifies() {
		// An empty task list means no screen of the app is in front; both channels must still
		// notify.
		shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		String chat = "{\"SendUserId\":" + girl.id + ",\"Type\":1,\"Id\":9004,\"SendTime\":\"2024-05-01 10:02:00\",\"Content\":\"早\"}";
		Phone.xgPush(201, chat);
		assertEquals(ListMSG.class.getName(), screen(201));
		tray().cancelAll();
		Phone.miPush(201, chat);
		assertEquals(ListMSG.class.getName(), screen(201));
	}

	@Test
	public void invitePushOpensAcceptInvite_acceptPushStoresTheBlog() {
		// For an inviter with an email, EmailorTel is the email and taBlogId the BlogId string.
		Phone.xgPush(306, "{\"User\":{\"Email\":\"" + girl.email + "\",\"Tel\":\"\",\"BlogId\":\"77\"}}");
		Intent accept = tap(306);
		assertEquals("cn.zalradex.setting.AcceptInvite", accept.getComponent().getClassName());
		assertEquals(girl.email, accept.getBundleExtra("info").getString("EmailorTel"));
		assertEquals("77", accept.getBundleExtra("info").getString("taBlogId"));
		// an inviter registered by phone alone is shown by the number, through either push
		String byPhone = "{\"User\":{\"Email\":\"\",\"Tel\":\"13900000002\",\"BlogId\":\"78\"}}";
		Phone.xgPush(306, byPhone);
		assertEquals("13900000002", tap(306).getBundleExtra("info").getString("EmailorTel"));
		Phone.miPush(306, byPhone);
		assertEquals("13900000002", tap(306).getBundleExtra("info").getString("EmailorTel"));

		// The blog record sets the session's blog id and status and writes blog_domain into the
		// local blogs table, under blog_id 88.
		Phone.miPush(302, "{\"BlogId\":88,\"BoyUserId\":" + boy.id + ",\"GirlUserId\":" + girl.id
				+ ",\"Name\":\"我们的家\",\"LoveWords\":\"\",\"Logo\":\"\",\"CreateTime\":\"2024-05-01\",\"Theme\":\"\","
				+ "\"ShowLogo\":1,\"ShowAchieve\":1,\"Status\":1,\"Total\":0,\"SubDomain\":\"ourhome\",\"VIP\":0}");
		JSession s = JSession.getInstance();
		assertEquals(88, s.getblogId());
		assertEquals(1, s.getBlogStatus());
		DatabaseHelper db = new DatabaseHelper(Phone.app(), "zalradex");
		assertEquals("ourhome", db.getValue("blogs", "blog_domain", 88, "blog_id"));
		db.close();
		assertEquals(Setting.class.getName(), screen(302));
	}

	@Test
	public void diaryPhotoAlbumAndCommentPushesAreKeptAndOpenTheirScreens() {
		// Each push here posts under its own type number, so four notifications stand at the end.
		Phone.xgPush(311, "{\"ShortContent\":\"今天去看海\",\"PostId\":51}");
		assertEquals("cn.zalradex.ListDIARY", screen(311));
		assertEquals(51, tap(311).getBundleExtra("info").getInt("DiaryId"));

		Phone.xgPush(312, "{\"PhotoId\":81,\"Content\":\"海边\",\"UserId\":" + girl.id + ",\"AlbumId\":31,\"Status\":1,"
				+ "\"CreateTime\":\"2024-05-01\",\"mUrl\":\"http://img.example/m.jpg\",\"rUrl\":\"http://img.example/r.jpg\","
				+ "\"Type\":1,\"From\":1,\"OpenComment\":1,\"OpenView\":1}");
		// The photo push puts the photo first in the session's album list.
		assertEquals(81, JSession.getInstance().getAlbumTemp().get(0).getPhotoId());
		assertEquals("cn.zalradex.image.LookPhotoInAlbum", screen(312));

		Phone.xgPush(313, "{\"AlbumId\":31}");
		assertEquals("cn.zalradex.ListAlbum", screen(313));

		Phone.xgPush(314, "{\"CommentId\":61,\"Content\":\"好美\",\"PostId\":51,\"UserId\":" + girl.id + ",\"ParentId\":0,"
				+ "\"Status\":1,\"CreateTime\":\"2024-05-01\",\"Head\":\"\",\"Name\":\"小红\",\"Type\":1,\"From\":1}");
		assertEquals(61, JSession.getInstance().getCommentList().get(0).getCommentId());
		Intent comments = tap(314);
		assertEquals("cn.zalradex.comment.ListComment", comments.getComponent().getClassName());
		assertEquals(51, comments.getBundleExtra("info").getInt("DiaryId"));
		assertEquals(4, shadowOf(tray()).getActiveNotifications().length);
	}

	@Test
	public void answerPushOpensTheQuestion_questionCommentPushOpensTheAnswersComments() {
		String answer = "{\"AnswerId\":\"41\",\"QuestionId\":\"21\",\"Answer\":\"多陪陪她\"}";
		Phone.xgPush(401, answer);
		Intent readQ = tap(401);
		assertEquals("cn.zalradex.q.ReadQ", readQ.getComponent().getClassName());
		// The message reaches ReadQ as it came.
		assertEquals(answer, readQ.getBundleExtra("info").getString("message"));

		Phone.xgPush(402, "{\"QCommentId\":91,\"Details\":\"说得对\",\"QuestionId\":21,\"AnswerId\":41,\"UserId\":" + girl.id
				+ ",\"ParentId\":0,\"Status\":1,\"AddTime\":\"2024-05-01\",\"Head\":\"\",\"Name\":\"小红\",\"From\":1,\"Type\":1}");
		Intent comments = tap(402);
		assertEquals("cn.zalradex.comment.ListComment", comments.getComponent().getClassName());
		// The ids arrive in the bundle as ints, AnswerId and QId.
		assertEquals(41, comments.getBundleExtra("info").getInt("AnswerId"));
		assertEquals(21, comments.getBundleExtra("info").getInt("QId"));
	}

	@Test
	public void replyPushesCountAsUnread() {
		int unread = CacheUtils.getInteger(Phone.app(), "TAG_TAB_ALL_NO_READ_NUM", 0);
		String reply = "{\"AnswerId\":\"41\",\"QuestionId\":\"21\",\"Answer\":\"多陪陪她\"}";
		// One reply by each channel raises the stored unread count by 2.
		Phone.xgPush(451, reply);
		Phone.miPush(451, reply);
		assertEquals(unread + 2, CacheUtils.getInteger(Phone.app(), "TAG_TAB_ALL_NO_READ_NUM", 0));
	}

	@Test
	public void whileLockedEveryNotificationOpensTheLockScreen() {
		// Locking is turned on directly, with no lock screen involved.
		new LockPatternUtils(Phone.app()).setLocking(true);
		Phone.xgPush(311, "{\"ShortContent\":\"今天去看海\",\"PostId\":51}");
		assertEquals("cn.zalradex.lockscreen.LockScreen", screen(311));
		Phone.miPush(201, "{\"SendUserId\":" + girl.id + ",\"Type\":1,\"Id\":9003,\"SendTime\":\"2024-05-01\",\"Content\":\"hi\"}");
		assertEquals("cn.zalradex.lockscreen.LockScreen", screen(201));
	}

	@Test
	public void soundAndVibrationFollowTheNoticeSwitches() {
		Vibrator vibrator = (Vibrator) Phone.app().getSystemService(Context.VIBRATOR_SERVICE);
		// The first diary push sounds once and vibrates.
		Phone.xgPush(311, "{\"ShortContent\":\"a\",\"PostId\":51}");
		assertEquals(1, sounds);
		assertTrue(shadowOf(vibrator).isVibrating());

		shadowOf(vibrator).reset();
		SettingKeyValue set = SettingKeyValue.getInstance();
		// The switches are loaded before saving one; with NOTICE_PUSHDIARYNEW off, a diary push
		// neither sounds nor vibrates.
		set.getNoticeSet(Phone.app());
		set.saveSetting(Phone.app(), SET_TYPE.NOTICE_PUSHDIARYNEW, false);
		Phone.xgPush(311, "{\"ShortContent\":\"b\",\"PostId\":52}");
		assertEquals(1, sounds);
		assertTrue(!shadowOf(vibrator).isVibrating());

		// other kinds still sound; the master switches silence everything
		Phone.xgPush(313, "{\"AlbumId\":31}");
		assertEquals(2, sounds);
		// With sound and shake both off, the next album push neither sounds nor vibrates.
		set.saveSetting(Phone.app(), SET_TYPE.NOTICE_OPENSOUND, false);
		set.saveSetting(Phone.app(), SET_TYPE.NOTICE_OPENSHAKE, false);
		shadowOf(vibrator).reset();
		Phone.xgPush(313, "{\"AlbumId\":32}");
		assertEquals(2, sounds);
		assertTrue(!shadowOf(vibrator).isVibrating());
	}

	@Test
	public void xiaomiRegistrationReportsTheUserOnline() {
		// Starting push work must report boy online: the wait ends once HomeCommands.online holds
		// his id, then alias, uid, tag and the session's xgPushOnline flag are checked.
		JSession.getInstance().startPushWork();
		TestSupport.until(() -> HomeCommands.online.containsKey(boy.id));
		HomeCommands.Online o = HomeCommands.online.get(boy.id);
		assertEquals(String.valueOf(boy.id), o.alias);
		assertTrue(o.uid.length() > 0);
		assertEquals("MIUI,v20", o.tag);
		assertTrue(JSession.getInstance().xgPushOnline);
	}
}
