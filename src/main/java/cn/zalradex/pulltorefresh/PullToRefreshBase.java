/*
 * A vertical layout that stacks the header, the refreshable view (weight 1) and the footer, with
 * negative padding hiding the header and footer. onInterceptTouchEvent takes over a vertical move
 * past the touch slop when the subclass reports that the content is at the matching end.
 * onTouchEvent then scrolls the whole layout through pullEvent by half the finger's travel,
 * switching between PULL_TO_REFRESH and RELEASE_TO_REFRESH. Releasing in RELEASE_TO_REFRESH enters
 * REFRESHING and calls the listener. The layout stays there until onRefreshComplete resets it and
 * scrolls it back. No pulling happens until a listener is set.
 */
package cn.zalradex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.zalradex.R;

/**
 * 下拉/上拉刷新的外壳：上面是头部，中间是可刷新的View，下面是底部。
 * 头部和底部靠负的内边距藏起来，拖动时整体滚动把它们露出来；松手超过头部高度就开始刷新，
 * 调用OnRefreshListener2，直到调用onRefreshComplete才缩回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动的阻力，手指走2格，头部露出1格 */
	static final float FRICTION = 2.0f;

	/** 当前从哪一头拉 */
	public static enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);
		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener2<T> mOnRefreshListener;
	/**
	 * Chosen when each drag starts; setState uses it to pick whether the header or the footer
	 * changes.
	 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private boolean mIsBeingDragged = false;
	/**
	 * mInitialMotionY is the origin of the pull distance, and mLastMotionY is the latest finger
	 * position.
	 */
	private float mInitialMotionY, mLastMotionY;
	private int mTouchSlop;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new LoadingLayout(context, Mode.PULL_FROM_START);
		mFooterLayout = new LoadingLayout(context, Mode.PULL_FROM_END);
		// Runs inside this constructor, before the subclass constructor body and its field
		// initializers. A subclass field given an initializer would overwrite what was set here.
		mRefreshableView = createRefreshableView(context, attrs);
		// super.addView is used because this class's addView forwards into the refreshable view.
		super.addView(mHeaderLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderLayout.mHeight));
		super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(mFooterLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFooterLayout.mHeight));
		// 头尾藏在可见区域之外
		setPadding(0, -mHeaderLayout.mHeight, 0, -mFooterLayout.mHeight);
	}

	/** 子类创建被包住的View（ListView、GridView、ScrollView） */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的View已经到了顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新的View已经到了底部 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 刷新完成，头部或底部缩回
	 */
	public final void onRefreshComplete() {
		// Calling this while in RESET does nothing.
		if (mState != State.RESET) {
			setState(State.RESET);
		}
	}

	/**
	 * 布局文件里写在本控件里面的子View放进可刷新的View（ScrollView）里
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// Without a listener, every touch goes to the children unchanged.
		if (mOnRefreshListener == null) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		// Once a drag has started, every later move is intercepted, so the rest of the gesture
		// comes to onTouchEvent.
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (mState != State.REFRESHING) {
				mLastMotionY = mInitialMotionY = event.getY();
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == State.REFRESHING) {
				// 刷新中拉动无效，交给里面的View滚动
				return false;
			}
			final float diff = event.getY() - mLastMotionY;
			// The difference is measured from mLastMotionY, which equals the down position. With a
			// slop of 16, moving from 100 to 120 gives 20: a pull from the start if the list is at
			// its top. mInitialMotionY is not moved, so the slop counts toward the pull.
			if (Math.abs(diff) > mTouchSlop) {
				if (diff >= 1f && isReadyForPullStart()) {
					mLastMotionY = event.getY();
					mIsBeingDragged = true;
					mCurrentMode = Mode.PULL_FROM_START;
				} else if (diff <= -1f && isReadyForPullEnd()) {
					mLastMotionY = event.getY();
					mIsBeingDragged = true;
					mCurrentMode = Mode.PULL_FROM_END;
				}
			}
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// While refreshing, touches are ignored, so the inner view scrolls freely.
		if (mOnRefreshListener == null || mState == State.REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Taking the down event here is what makes the following moves arrive when no child
			// consumed it.
			if (isReadyForPullStart() || isReadyForPullEnd()) {
				mLastMotionY = mInitialMotionY = event.getY();
				return true;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				// 里面的View没有接收按下事件时，在这里判断方向
				final float diff = event.getY() - mInitialMotionY;
				if (diff > mTouchSlop && isReadyForPullStart()) {
					mCurrentMode = Mode.PULL_FROM_START;
					mIsBeingDragged = true;
				} else if (diff < -mTouchSlop && isReadyForPullEnd()) {
					mCurrentMode = Mode.PULL_FROM_END;
					mIsBeingDragged = true;
				}
			}
			if (mIsBeingDragged) {
				mLastMotionY = event.getY();
				pullEvent();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// A release past the threshold starts refreshing; a shorter one snaps back. A
				// cancel is treated like a release.
				if (mState == State.RELEASE_TO_REFRESH) {
					setState(State.REFRESHING);
				} else {
					setState(State.RESET);
				}
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * 按手指移动的距离露出头部或底部
	 */
	private void pullEvent() {
		final int newScrollValue;
		final int itemDimension;
		if (mCurrentMode == Mode.PULL_FROM_START) {
			// Dragging down makes initial minus last negative, and min(…, 0) blocks the other
			// direction. From 100 to 340: -240/2 = -120. At density 2 the header is 120 px, so
			// this reaches RELEASE_TO_REFRESH.
			newScrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mHeaderLayout.mHeight;
		} else {
			newScrollValue = Math.round(Math.max(mInitialMotionY - mLastMotionY, 0) / FRICTION);
			itemDimension = mFooterLayout.mHeight;
		}
		// A negative scroll moves the content down and uncovers the header hidden by the negative
		// top padding.
		scrollTo(0, newScrollValue);
		if (Math.abs(newScrollValue) < itemDimension) {
			setState(State.PULL_TO_REFRESH);
		} else {
			setState(State.RELEASE_TO_REFRESH);
		}
	}

	private void setState(State state) {
		// pullEvent calls this on every move, so repeated states return early instead of resetting
		// labels or calling the listener again.
		if (mState == state) {
			return;
		}
		mState = state;
		LoadingLayout layout = (mCurrentMode == Mode.PULL_FROM_START) ? mHeaderLayout : mFooterLayout;
		layout.setState(state);
		switch (state) {
		case RESET:
			// Both ends return to RESET, whichever side was pulled.
			mHeaderLayout.setState(State.RESET);
			mFooterLayout.setState(State.RESET);
			onReset();
			break;
		case REFRESHING:
			// onRefreshing scrolls to the resting position before the listener is called on this
			// thread.
			onRefreshing(mCurrentMode);
			if (mCurrentMode == Mode.PULL_FROM_START) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始刷新：停在刚好露出头部（底部）的位置
	 */
	protected void onRefreshing(Mode mode) {
		// Leaves exactly one header (or footer) height exposed while refreshing.
		scrollTo(0, mode == Mode.PULL_FROM_START ? -mHeaderLayout.mHeight : mFooterLayout.mHeight);
	}

	/**
	 * 刷新完成：头部、底部缩回
	 */
	protected void onReset() {
		scrollTo(0, 0);
	}

	/**
	 * 头部/底部：一个转圈加一行提示
	 */
	static class LoadingLayout extends LinearLayout {
		/**
		 * 60dp, used both as the hiding padding and as the release threshold.
		 */
		final int mHeight;
		private final Mode mMode;
		private final ProgressBar mProgress;
		private final TextView mText;

		LoadingLayout(Context context, Mode mode) {
			super(context);
			mMode = mode;
			mHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
			setGravity(Gravity.CENTER);
			setOrientation(LinearLayout.HORIZONTAL);
			mProgress = new ProgressBar(context);
			// The spinner is half the height and the text is indented a third of that; at 120 px
			// this gives a 60 px spinner and 20 px of padding.
			int size = mHeight / 2;
			addView(mProgress, new LinearLayout.LayoutParams(size, size));
			mText = new TextView(context);
			mText.setTextColor(0xff555555);
			mText.setPadding(size / 3, 0, 0, 0);
			addView(mText);
			setState(State.RESET);
		}

		void setState(State state) {
			mProgress.setVisibility(state == State.REFRESHING ? View.VISIBLE : View.GONE);
			int label;
			switch (state) {
			case RELEASE_TO_REFRESH:
				label = R.string.ptr_release_label;
				break;
			case REFRESHING:
				label = R.string.ptr_refreshing_label;
				break;
			default:
				// RESET and PULL_TO_REFRESH share the pull label chosen by side.
				label = (mMode == Mode.PULL_FROM_START) ? R.string.ptr_pull_label : R.string.ptr_pull_up_label;
				break;
			}
			mText.setText(label);
		}
	}
}
