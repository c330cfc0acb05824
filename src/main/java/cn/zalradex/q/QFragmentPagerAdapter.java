/*
 * A pager adapter that serves the given fragments by position and gives each page a title. The
 * title is read from the fragment's "Name" argument: known names map to string resources, and any
 * other name is shown as it stands.
 */
package cn.zalradex.q;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.zalradex.R;
import cn.zalradex.data.JSession;

import java.util.ArrayList;

/**
 * 社区页和百科页的ViewPager适配器，每页一个给定的Fragment。TabPageIndicator 从 getPageTitle 读取
 * 各页的标题：标题由 Fragment 的参数 "Name"（WenWen、VIP、BBS、Baike）对应到字符串。
 */
public class QFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public QFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Each fragment needs arguments holding a "Name" string.
		String name = fragmentsList.get(position).getArguments().getString("Name");
		int title;
		switch (name) {
		case "WenWen":
			title = R.string.tab_wenwen;
			break;
		case "VIP":
			title = R.string.tab_vip;
			break;
		case "BBS":
			title = R.string.tab_bbs;
			break;
		case "Baike":
			title = R.string.tab_baike;
			break;
		// An unknown name is the title itself.
		default:
			return name;
		}
		// Known names are turned into text through the session's string lookup.
		return JSession.getInstance().getString(title);
	}
}
