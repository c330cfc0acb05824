/*
 * A ScrollView inside the pull-to-refresh wrapper. Children declared in the layout go into the
 * ScrollView through the base addView.
 */
package cn.zalradex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可以下拉、上拉刷新的ScrollView；布局里写在里面的子View放进ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// The view is at the top only when it has not scrolled at all.
		return mRefreshableView.getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		View child = mRefreshableView.getChildAt(0);
		if (child != null) {
			// The view is at the bottom once the scroll covers the child's height minus the
			// viewport. With no child, it never counts as the bottom.
			return mRefreshableView.getScrollY() >= (child.getHeight() - mRefreshableView.getHeight());
		}
		return false;
	}
}
