/*
 * A GridView inside the pull-to-refresh wrapper, using AbsListViewPull to decide when the grid is
 * at its top or bottom.
 */
package cn.zalradex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可以下拉、上拉刷新的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout's attributes are passed to the GridView, so grid settings from XML apply to
		// it.
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return AbsListViewPull.isFirstItemVisible(mRefreshableView);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return AbsListViewPull.isLastItemVisible(mRefreshableView);
	}
}
