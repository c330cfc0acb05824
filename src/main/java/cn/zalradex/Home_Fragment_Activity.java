package cn.zalradex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalradex.data.JSession;
import cn.zalradex.data.SettingKeyValue;
import cn.zalradex.guideui.CacheUtils;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Hosts the right sliding menu and the bottom tabs. Fragment list slots are fixed: 0 right menu, 1
 * home content, 2 notice, 3 settings.
 */
public class Home_Fragment_Activity extends SlidingFragmentActivity {

	private static final String TAG = "Home_Fragment_Activity";
	// 右侧菜单
	private final String RIGHT_MENU_FRAGMENT_TAG = "right_menu";

	// 内容页面
	private final String HOME_CONTENT_FRAGMENT_TAG = "home_content";
	// 通知页面
	private final String NOTICE_FRAGMENT_TAG = "notice_fragment";
	// 设置页面
	private final String SETTING_FRAGMENT_TAG = "setting_fragment";

	// Fragment的管理器
	private FragmentManager fm;

	private int currentTabid = -1;

	// 具体页面Fragment集合
	public List<BaseFragment> myFragmentList;

	// 底部tab调度控制
	private RadioGroup rg_home_bottom_tab;

	// 通知数量显示
	public TextView tv_tab_notice_num;

	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -----1.声明滑动Activity的属性-----

		// 设置主页面布局
		setContentView(R.layout.activity_home_fragment);

		// 设置侧滑菜单布局
		setBehindContentView(R.layout.right_menu);

		// SlidingMenu manage
		SlidingMenu slidingMenu = getSlidingMenu();

		// 初始化handler
		initHandler();

		// 设置右侧滑动的菜单
		slidingMenu.setMode(SlidingMenu.RIGHT);

		// 设置滑动的屏幕范围，该设置为全屏区域都可以滑动
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// 设置左(右)边界被隐藏后，主页面左(右)边还剩下多少距离，单位：像素(pixels)
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

		// 设置curtain,阴影部分的宽度
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);

		// 设置滑动时菜单的是否淡入淡出
		slidingMenu.setFadeDegree(0.35f);

		// 设置阴影图片
		slidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		// 渐变效果
		slidingMenu.setFadeEnabled(false);

		// 加载单个FragmentView
		initFragment();

		// 单独获取每个View实例
		rg_home_bottom_tab = (RadioGroup) findViewById(R.id.rg_home_bottom_tab);

		// 初始化赋值
		rg_home_bottom_tab.check(R.id.rb_home_bottom_tab_home);

		// 设置监听
		rg_home_bottom_tab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Tabs map only to slots 1 to 3. The home tab is checked before this
						// listener is set, so the content added in initFragment is not replaced
						// again on start.
						switch (checkedId) {
						case R.id.rb_home_bottom_tab_home:
							Log.i(TAG, "记录");
							showFragment(1);

							break;
						case R.id.rb_home_bottom_tab_notice:

							Log.i(TAG, "通知");
							showFragment(2);
							break;
						case R.id.rb_home_bottom_tab_settings:
							Log.i(TAG, "设置");
							showFragment(3);
							break;
						}

					}
				});

		// 通知数量的小数字
		tv_tab_notice_num = (TextView) findViewById(R.id.tv_tab_notice_num);
		// Converts 23 dp to pixels, rounded. At density 2.0, 23 × 2 + 0.5 = 46.5, giving 46.
		int px = (int) (23 * JSession.getInstance().getDensity() + 0.5f);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(px,
				px);

		int apx = (int) (1 * JSession.getInstance().getDensity() + 0.5f);
		// Places the badge 3 dp right of screen centre. With width 1080 and density 3, 540 + 0.5 +
		// 9 = 549.5, giving 549.
		int bpx = (int) ((JSession.getInstance().getDMW() / 2) + 0.5f + 3
				* JSession.getInstance().getDensity());

		param.topMargin = apx;
		param.leftMargin = bpx;
		tv_tab_notice_num.setLayoutParams(param);

		// 这里加个默认的显示
		int tab_all_no_read_num = CacheUtils.getInteger(this,
				"TAG_TAB_ALL_NO_READ_NUM", 0);
		if (tab_all_no_read_num > 0) {
			tv_tab_notice_num.setVisibility(View.VISIBLE);
			tv_tab_notice_num.setText(String.valueOf(tab_all_no_read_num));

		}

		// 其他结束后的跳转
		initExtra();
	}

	// 其他要显示到哪里
	private void initExtra() {
		// This runs after the tab listener is set, so checking the notice tab also shows slot 2.
		Bundle bundleExtra = getIntent().getBundleExtra("info");

		if (bundleExtra != null) {
			String bundleExtraString = bundleExtra.getString("from");

			Log.i(TAG, "来自哪里：" + bundleExtraString);

			// The "from" value may be absent, and StringUtils.equals accepts null.
			if (StringUtils.equals("noticeFragment", bundleExtraString)) {

				// 转到 由通知过来的
				rg_home_bottom_tab.check(R.id.rb_home_bottom_tab_notice);

			}
		}

	}

	private void initHandler() {
		// This handler is created before initFragment, but messages are handled later on the main
		// looper, when myFragmentList already exists.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int msgWhat = msg.what;
				switch (msgWhat) {

				// When the notice page is visible, message 21111 refreshes it instead of raising
				// the badge count.
				case 21111:

					Log.i(TAG, "开始刷新notice的东东了");
					// 通知刷新数据
					if (myFragmentList.get(2).isVisible()) {
						// 如果通知页面正在显示则直接刷新数据
						NoticeFragment fragment = (NoticeFragment) myFragmentList
								.get(2);
						fragment.getDataUpdateView();
					} else {
						int num = 0;
						// 对比一下 如果原有设置可见，则 应该直接的设置
						if (tv_tab_notice_num.getVisibility() == View.VISIBLE) {
							// The badge text is only ever set to an integer string here or in
							// onCreate, so it parses back as the current count.
							int numex = Integer.valueOf(tv_tab_notice_num
									.getText().toString());
							num = numex + 1;

							tv_tab_notice_num.setText(String.valueOf(num));

						} else {
							// 没有占位
							num = num + 1;
							tv_tab_notice_num.setVisibility(View.VISIBLE);
							tv_tab_notice_num.setText(String.valueOf(num));
						}
						// The count is saved so that onCreate shows the badge again after a
						// restart.
						CacheUtils.putInteger(Home_Fragment_Activity.this,
								"TAG_TAB_ALL_NO_READ_NUM", num);

					}

					break;

				default:
					break;
				}

			}
		};
		// 保存handler给后来调度使用
		JSession.getInstance().saveHomeFragmentActivityHandler(mHandler);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	/**
	 * 显示不同的Fragment
	 * 
	 * @param position Fragment在列表中的位置
	 */
	public void showFragment(int position) {
		// 替换里边的内容 载入不同的Fragment
		FragmentTransaction ft = fm.beginTransaction();
		// 替换
		ft.replace(R.id.fl_home_content, myFragmentList.get(position));
		// State loss is allowed because tabs can switch from onActivityResult, before the activity
		// resumes, where a plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i(TAG, "我被调用了----请求码：" + requestCode + "----结果吗:" + resultCode);
		// SettingFragment
		if (requestCode == 888
				&& resultCode == 8888) {

			Log.i(TAG, "到这里来了 SettingFragment ");
			// Checking the home tab fires the listener, which shows slot 1.
			rg_home_bottom_tab.check(R.id.rb_home_bottom_tab_home);

		} else if (requestCode == 666
				&& resultCode == 8888) {

			Log.i(TAG, "到这里来了 HomeContentFragment");

			// 刷新显示
			HomeContentFragment fragment = (HomeContentFragment) myFragmentList
					.get(1);
			// 获取fragment的View
			View fragmentView = fragment.getView();
			// 拿到fragment里面的Imageview
			ImageView iv = (ImageView) fragmentView
					.findViewById(R.id.home_head);

			// 获取下背景
			Bundle bsetting = null;
			Bundle bundle = new Bundle();
			// 加载下背景 并替换掉 用该路径
			bsetting = SettingKeyValue.getInstance().loadAppBg(this);
			// The background is reloaded only when a saved setting exists.
			if (bsetting != null) {
				String bg_rurl = bsetting
						.getString("bg_rurl");
				fragment.loadImageU(bg_rurl,
						JSession.getInstance().getDir(2), iv);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 初始化单个的FragmentView
	 */
	private void initFragment() {

		// 创建实例
		myFragmentList = new ArrayList<BaseFragment>();
		// Callers index these slots directly, so the order must not change.
		myFragmentList.add(0, new RightMenuFragment());
		myFragmentList.add(1, new HomeContentFragment());

		myFragmentList.add(2, new NoticeFragment());
		myFragmentList.add(3, new SettingFragment());

		// 获取Fragment管理器
		fm = getSupportFragmentManager();
		// 开启事务
		FragmentTransaction ft = fm.beginTransaction();
		// 替换 右侧菜单fragment
		ft.replace(R.id.fl_right_menu, myFragmentList.get(0),
				RIGHT_MENU_FRAGMENT_TAG);
		// 替换 内容fragment
		ft.replace(R.id.fl_home_content, myFragmentList.get(1),
				HOME_CONTENT_FRAGMENT_TAG);
		// 提交事务
		ft.commit();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "我被销毁了");
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		if (JSession.getInstance().getHomeFragmentActivityHandler() == mHandler) {
			JSession.getInstance().saveHomeFragmentActivityHandler(null);
		}
		super.onDestroy();
	}
}
