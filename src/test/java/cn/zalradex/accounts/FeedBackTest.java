/*
 * Checks that the feedback list opened from Setting shows only the logged-in user's questions, and
 * that its title bar button starts AddQ with from = 2 in the "info" bundle. Each partner puts one
 * question on the server before the login, so a list of exactly one proves the other's question is
 * left out.
 */
package cn.zalradex.accounts;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zalradex.R;
import cn.zalradex.Setting;
import cn.zalradex.TestSupport;
import cn.zalradex.pulltorefresh.PullToRefreshListView;
import cn.zalradex.q.AddQ;
import cn.zalradex.server.CommunityCommands;
import cn.zalradex.server.Db;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

	@Test
	public void myFeedbackListsOwnQuestionsAndAsksANewOne() throws Exception {
		TestSupport.server();
		Db.User[] c = TestSupport.couple();
		CommunityCommands.addQuestion(c[0], 0, "备份在哪里", "换手机后日记还在吗", "", 5);
		CommunityCommands.addQuestion(c[1], 0, "别人的反馈", "不该出现在我的列表里", "", 3);
		TestSupport.loginAs(c[0]);

		Activity a = Ui.open(Robolectric.buildActivity(Setting.class).setup().get(), R.id.feedback);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// Header and footer views are counted in the ListView, so they are taken off before
		// comparing with the one question.
		TestSupport.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);

		Ui.click(a, R.id.titlebar_option);
		Intent ask = Ui.started();
		assertEquals(AddQ.class.getName(), ask.getComponent().getClassName());
		assertEquals(2, ask.getBundleExtra("info").getInt("from"));
	}
}
