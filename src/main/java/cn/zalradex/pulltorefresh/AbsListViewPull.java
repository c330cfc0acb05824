/*
 * Tells the pull-to-refresh wrappers whether an AbsListView is scrolled fully to its top or its
 * bottom. A missing or empty adapter counts as both.
 */
package cn.zalradex.pulltorefresh;

import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 列表类View（ListView、GridView）是否到顶、到底
 */
class AbsListViewPull {

	static boolean isFirstItemVisible(AbsListView view) {
		final Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// 列表的头部高度可能为0，第一条数据顶在上面也算到顶
		int headers = view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0;
		// The first child must be at or before the first data row, and its top must not be above
		// the top padding.
		if (view.getFirstVisiblePosition() <= headers) {
			final View first = view.getChildAt(0);
			if (first != null) {
				return first.getTop() >= view.getPaddingTop();
			}
		}
		return false;
	}

	static boolean isLastItemVisible(AbsListView view) {
		final Adapter adapter = view.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		final int lastItemPosition = view.getCount() - 1;
		final int lastVisiblePosition = view.getLastVisiblePosition();
		// This accepts the last or the second-to-last position. The child index is the adapter
		// position minus the first visible position.
		if (lastVisiblePosition >= lastItemPosition - 1) {
			final View last = view.getChildAt(lastVisiblePosition - view.getFirstVisiblePosition());
			if (last != null) {
				return last.getBottom() <= view.getHeight() - view.getPaddingBottom();
			}
		}
		return false;
	}
}
