/*
 * Stand-in for PullToRefreshBase of the pull-to-refresh library (com.handmark.pulltorefresh.library,
 * 2.1 API, with the app's own setmCurrentMode). The view is a vertical LinearLayout that holds the
 * refreshable view T. A pull past the touch slop at the start (or, with Mode BOTH, at the end) of T,
 * released, starts a refresh; so does setRefreshing(...). A refresh shows a progress indicator and
 * calls the OnRefreshListener, or the OnRefreshListener2 by the current mode (pull-down or pull-up),
 * at once on the calling thread; onRefreshComplete() ends it and is harmless when none is running.
 * Children written inside the view in a layout go into T, as in the library.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		/** The library's older name of PULL_FROM_START. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		boolean permits(Mode direction) {
			return this == BOTH || this == direction;
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** Shown while a refresh runs; a subclass may place it inside T, else it sits above T. */
	final ProgressBar mIndicator;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private float mDownY;
	/** Direction of the pull under way, null while there is none. */
	private Mode mPull;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mIndicator = new ProgressBar(context);
		mIndicator.setVisibility(GONE);
		mRefreshableView = createRefreshableView(context, attrs);
		// T is built from the same attributes; it stays visible while this view is shown or hidden.
		mRefreshableView.setVisibility(VISIBLE);
		if (mIndicator.getParent() == null) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			super.addView(mIndicator, -1, lp);
		}
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		mCurrentMode = mode == Mode.BOTH ? Mode.PULL_FROM_START : mode;
	}

	/** Sets the direction that the next refresh is reported as. */
	public final void setmCurrentMode(Mode mode) {
		mCurrentMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Starts a refresh unless one runs. The header is shown where it is; no scrolling is done. */
	public final void setRefreshing(boolean doScroll) {
		if (mRefreshing)
			return;
		mRefreshing = true;
		mIndicator.setVisibility(VISIBLE);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END)
				mOnRefreshListener2.onPullUpToRefresh(this);
			else
				mOnRefreshListener2.onPullDownToRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mIndicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return trackPull(ev);
	}

	private boolean trackPull(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == null && !mRefreshing) {
				if (dy > mTouchSlop && mMode.permits(Mode.PULL_FROM_START) && isReadyForPullStart())
					mPull = Mode.PULL_FROM_START;
				else if (dy < -mTouchSlop && mMode.permits(Mode.PULL_FROM_END) && isReadyForPullEnd())
					mPull = Mode.PULL_FROM_END;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mPull != null) {
				boolean pulled = mPull == Mode.PULL_FROM_START ? dy > mTouchSlop : dy < -mTouchSlop;
				if (pulled) {
					mCurrentMode = mPull;
					setRefreshing(false);
				}
				mPull = null;
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPull = null;
			break;
		}
		return mPull != null;
	}
}
