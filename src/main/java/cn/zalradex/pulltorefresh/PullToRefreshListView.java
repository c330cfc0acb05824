/*
 * A ListView inside the pull-to-refresh wrapper. The list's own header row holds a LoadingLayout
 * that is already in REFRESHING state. On a pull from the start, this row replaces the outer
 * header, so the list can scroll during the refresh. A pull from the end keeps the base behaviour.
 */
package cn.zalradex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可以下拉、上拉刷新的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 列表第一行：刷新时显示的头部，列表可以边刷新边滚动；平时高度为0 */
	private LoadingLayout mListHeader;

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		mListHeader = new LoadingLayout(context, Mode.PULL_FROM_START);
		mListHeader.setState(State.REFRESHING);
		// While the loading layout is GONE, the frame around it takes no height.
		mListHeader.setVisibility(View.GONE);
		frame.addView(mListHeader, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mListHeader.mHeight));
		// The header row can't be selected, and it counts in getHeaderViewsCount, which
		// isFirstItemVisible allows for.
		lv.addHeaderView(frame, null, false);
		return lv;
	}

	@Override
	protected void onRefreshing(Mode mode) {
		if (mode == Mode.PULL_FROM_START) {
			// 换成列表里的头部，外面的头部缩回
			mListHeader.setVisibility(View.VISIBLE);
			// The outer header is scrolled away at once, and setSelection(0) brings the list's own
			// header row into view.
			scrollTo(0, 0);
			mRefreshableView.setSelection(0);
		} else {
			super.onRefreshing(mode);
		}
	}

	@Override
	protected void onReset() {
		// The list header is hidden before the base class scrolls back to 0.
		mListHeader.setVisibility(View.GONE);
		super.onReset();
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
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
