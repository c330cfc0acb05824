/*
 * Drives the props shop screen through its real views under Robolectric, and checks both what the
 * screen shows and what the server side holds in CommunityCommands and the logged-in Db.User.
 * setUp gives the first user of TestSupport.couple() 50 oil and 20 deposit, calls
 * Screens.clearLists() and logs that user in before any screen is built. openShop reaches the shop
 * the way a user does, by clicking the floating button the encyclopedia screen adds. Loads and
 * server answers arrive asynchronously, so each test polls with TestSupport.until before it reads
 * an adapter, dialog or toast.
 */
package cn.zalradex.community;

import static cn.zalradex.community.Screens.next;
import static cn.zalradex.community.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import cn.zalradex.ListCommunityBaike;
import cn.zalradex.R;
import cn.zalradex.TestSupport;
import cn.zalradex.daoju.InventoryActivity;
import cn.zalradex.daoju.alipay.PayDemoActivity;
import cn.zalradex.server.CommunityCommands;
import cn.zalradex.server.Db;

/** The props shop, from the encyclopedia screen's floating button, through the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	/**
	 * The logged-in user; tests read its oil field after exchanges and payments, and pass it to
	 * CommunityCommands.propCount.
	 */
	private Db.User boy;

	@Before
	public void setUp() {
		TestSupport.server();
		boy = TestSupport.couple()[0];
		// These balances are what the exchange dialog must show, and the 10-oil exchange brings
		// oil from 50 down to 40.
		boy.oil = 50;
		boy.deposit = 20;
		Screens.clearLists();
		TestSupport.loginAs(boy);
	}

	/** The shop, opened with the floating button that the encyclopedia screen shows. */
	private InventoryActivity openShop() {
		ListCommunityBaike baike = Robolectric.buildActivity(ListCommunityBaike.class).setup().get();
		// The floating button is looked for among the views added to the window manager, not in
		// the activity's layout.
		ShadowWindowManagerImpl wm = Shadow.extract(baike.getSystemService(Context.WINDOW_SERVICE));
		View floating = null;
		// If several window views hold the button, the last one found is the one clicked.
		for (View v : wm.getViews())
			if (v.findViewById(R.id.ibtn_click) != null)
				floating = v;
		floating.findViewById(R.id.ibtn_click).performClick();
		return next(baike, InventoryActivity.class);
	}

	@Test
	public void opensTheShopAndSeesTheListsAndTheBalance() {
		// Seeds the user's props on the server as a map from prop id to count: here prop 4 with
		// count 2, so the mine grid should show exactly one card reading a remaining count of 2.
		CommunityCommands.userProps.put(boy.id, new java.util.HashMap<Integer, Integer>());
		CommunityCommands.userProps.get(boy.id).put(4, 2);
		InventoryActivity shop = openShop();
		GridView mine = shop.findViewById(R.id.gv_mine);
		// Waits for both the adapter and its single card, because the props arrive after the
		// screen is built.
		TestSupport.until(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
		View card = mine.getAdapter().getView(0, null, mine);
		assertEquals("置顶卡", ((RadioButton) card.findViewById(R.id.rb_card_category)).getText().toString());
		assertEquals("剩余数量:2", text(card, R.id.tv_remain_num));

		ListView lv = shop.findViewById(R.id.lv_show);
		shop.findViewById(R.id.tv_hot).performClick();
		// The hot tab is expected to list nine props; row 1 is checked for its category text.
		TestSupport.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 9);
		assertEquals("变色卡", text(lv.getAdapter().getView(1, null, lv), R.id.tv_card_category));
		shop.findViewById(R.id.tv_rank).performClick();
		// Waits until row 1 has the weekend-count view, which shows that the list switched to the
		// rank layout.
		TestSupport.until(() -> lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_weekend_num) != null);
		shop.findViewById(R.id.tv_community).performClick();
		GridView community = shop.findViewById(R.id.gv_community);
		// The community tab uses its own grid of eight entries; the first one is priced at 5 oil.
		TestSupport.until(() -> community.getAdapter() != null && community.getAdapter().getCount() == 8);
		assertEquals("5", text(community.getAdapter().getView(0, null, community), R.id.tv_oil));

		((TextView) shop.findViewById(R.id.et_exchange_num)).setText("1");
		shop.findViewById(R.id.btn_exchange).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The dialog fills its balances after opening, so the test polls until oil reads 50 and
		// only then checks deposit 20, both set in setUp.
		TestSupport.until(() -> text(d.getWindow().getDecorView(), R.id.tv_oil_num).equals("50"));
		assertEquals("20", text(d.getWindow().getDecorView(), R.id.tv_deposit_num));
	}

	@Test
	public void convertsAGiftPackageAndUsesAProp() {
		InventoryActivity shop = openShop();
		TestSupport.until(() -> "用户没有购买任何道具".equals(ShadowToast.getTextOfLatestToast()));
		// with no prop of their own there is nothing to use
		shop.findViewById(R.id.btn_use).performClick();
		AlertDialog use = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) use.findViewById(R.id.rb_ww)).setChecked(true);
		((TextView) use.findViewById(R.id.et_setup_idvalue)).setText("7");
		use.findViewById(R.id.bt_ok).performClick();
		// Asserted right after the click, with no wait.
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());

		((TextView) shop.findViewById(R.id.et_exchange_num)).setText("1");
		shop.findViewById(R.id.btn_exchange).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TestSupport.until(() -> text(d.getWindow().getDecorView(), R.id.tv_oil_num).equals("50"));
		((RadioButton) d.findViewById(R.id.rb_oil)).setChecked(true);
		// One unit costs 10 oil, so the balance of 50 should drop to 40 once the exchange
		// succeeds.
		assertEquals("需要10桶油", text(d.getWindow().getDecorView(), R.id.tv_require_num));
		d.findViewById(R.id.bt_ok).performClick();
		TestSupport.until(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(40, boy.oil);
		assertEquals(1, CommunityCommands.propCount(boy, 1));
		// A single package yields one of prop 1 and one of prop 4, hence the two cards in the mine
		// grid below.
		assertEquals(1, CommunityCommands.propCount(boy, 4));

		shop.findViewById(R.id.tv_mine).performClick();
		GridView mine = shop.findViewById(R.id.gv_mine);
		// Waits for laid-out children rather than the adapter count, because the item click below
		// needs getChildAt(1) to exist.
		TestSupport.until(() -> mine.getAdapter() != null && mine.getChildCount() == 2);
		mine.performItemClick(mine.getChildAt(1), 1, 1);
		shop.findViewById(R.id.btn_use).performClick();
		AlertDialog use2 = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((RadioButton) use2.findViewById(R.id.rb_ww)).setChecked(true);
		((TextView) use2.findViewById(R.id.et_setup_idvalue)).setText("7");
		use2.findViewById(R.id.bt_ok).performClick();
		TestSupport.until(() -> "使用成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, CommunityCommands.propCount(boy, 4));
		// The remaining-count text of the used card is looked up by tag 1.
		TextView left = (TextView) mine.findViewWithTag(1);
		assertEquals("剩余数量:0", left.getText().toString());
		// A count of zero is shown in red.
		assertEquals(Color.RED, left.getCurrentTextColor());
	}

	@Test
	public void buyingOilOpensThePaymentThatAnswersUnpaid() {
		// Opening the oil purchase leads to the payment screen with the account line; paying ends
		// unpaid, the result is RESULT_CANCELED, and oil stays at 50.
		InventoryActivity shop = openShop();
		shop.findViewById(R.id.tv_buy_oil).performClick();
		PayDemoActivity pay = next(shop, PayDemoActivity.class);
		assertEquals("账户：阿明", text(pay.getWindow().getDecorView(), R.id.pay_account));
		pay.findViewById(R.id.btn_pay).performClick();
		assertEquals(pay.getString(R.string.pay_unpaid), text(pay.getWindow().getDecorView(), R.id.pay_result));
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
		assertEquals(50, boy.oil);
	}
}
