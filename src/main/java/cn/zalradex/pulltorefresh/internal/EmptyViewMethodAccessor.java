/*
 * Pairs a public setter for an empty view with an internal variant.
 */
package cn.zalradex.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {
    void setEmptyView(View emptyView);
    void setEmptyViewInternal(View emptyView);
}
