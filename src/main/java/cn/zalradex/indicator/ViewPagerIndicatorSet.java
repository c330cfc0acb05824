/*
 * Lets several indicators follow one ViewPager at once. It registers itself as the pager's
 * page-change listener and forwards each scroll-state, scroll and selection callback, in insertion
 * order, to every indicator added. The page count is fixed when the set is built and handed to
 * each indicator as it is added.
 */
package cn.zalradex.indicator;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * can use multiple types of indicators on one viewpager.
 */
public class ViewPagerIndicatorSet implements ViewPager.OnPageChangeListener {
	private static final String TAG = "ViewPagerIndicatorSet";

	/**
	 * The pager must already have an adapter when either constructor runs, or checkAdapter throws.
	 */
	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private List<AbsViewPagerIndicator> indicators;
	/**
	 * Captured once at construction, so pages added to the adapter later never reach the
	 * indicators.
	 */
	private int mCount = 0;// the count of pages in viewpager

	public ViewPagerIndicatorSet(ViewPager viewPager) {
		if (viewPager == null) {
			throw new NullPointerException("viewPager can not be Null");
		}
		indicators = new ArrayList<AbsViewPagerIndicator>();
		mViewPager = viewPager;
		checkAdapter();
		mCount = mAdapter.getCount();
		// ViewPager keeps a single listener through this setter, so any listener set earlier is
		// replaced by this set.
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Specify count of pages in viewpager
	 */
	public ViewPagerIndicatorSet(ViewPager viewPager, int count) {
		if (viewPager == null) {
			throw new NullPointerException("viewPager can not be Null");
		}
		indicators = new ArrayList<AbsViewPagerIndicator>();
		mViewPager = viewPager;
		checkAdapter();
		mCount = count;
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Each callback reads the list size before looping, so the list should not be changed from
		// inside a forwarded callback.
		int length = indicators.size();
		for (int i = 0; i < length; i++) {
			indicators.get(i).onPageScrollStateChanged(state);
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		int length = indicators.size();
		for (int i = 0; i < length; i++) {
			indicators.get(i).onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}

	}

	@Override
	public void onPageSelected(int position) {
		int length = indicators.size();
		for (int i = 0; i < length; i++) {
			indicators.get(i).onPageSelected(position);
		}
	}

	/**
	 * Stores the pager's adapter in mAdapter as a side effect. The first constructor relies on
	 * this when it reads the count.
	 */
	private void checkAdapter() {
		mAdapter = mViewPager.getAdapter();
		if (mAdapter == null) {
			throw new IllegalStateException("PagerAdapter can't be null!");
		}
	}

	/**
	 * Marks the indicator as driven by a set and gives it the stored count before it starts
	 * receiving callbacks. Adding the same indicator twice makes it receive each event twice.
	 */
	public void addIndicator(AbsViewPagerIndicator indicator) {
		indicator.setIndicatorSet(true);
		indicator.setCount(mCount);
		indicators.add(indicator);
	}

	/**
	 * The set flag is cleared even when the indicator was not in the list. The return value only
	 * reports whether the list held it.
	 */
	public boolean removeIndicator(AbsViewPagerIndicator indicator) {
		indicator.setIndicatorSet(false);
		return indicators.remove(indicator);
	}
}
