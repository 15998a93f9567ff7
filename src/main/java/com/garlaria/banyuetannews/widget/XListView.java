/*
 * A ListView with a pull-down header and a pull-up footer. The header view sits in a wrapper and
 * grows with half the finger's travel; releasing it taller than the header content enters the
 * refreshing state and calls onRefresh, and it stays open until stopRefresh collapses it. The
 * footer grows through its bottom margin; releasing it past the threshold, or clicking it, calls
 * onLoadMore while loading is enabled and more data exists, and the loading state lasts until
 * stopLoadMore. Loading is off until setPullLoadEnable(true) is called.
 */
package com.garlaria.banyuetannews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlaria.banyuetannews.R;

/**
 * 下拉刷新、上拉加载更多的列表。头部是第 0 项，尾部在第一次 setAdapter 时加入。
 */
public class XListView extends ListView {

	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过 50px 松开即加载

	/**
	 * -1 means no position is tracked; onTouchEvent seeds it from the next event.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release past the threshold until stopRefresh; while it is set, dragging no
	 * longer resizes the header.
	 */
	private boolean mPullRefreshing = false;

	// 尾部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	/**
	 * Cleared through setIsHasData(false), which hides the footer and blocks load-more.
	 */
	private boolean mIsHasData = true;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部高度初始为 0，内容贴底，拉动时改变头部高度
		LinearLayout headerWrap = new LinearLayout(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderView.setGravity(Gravity.BOTTOM);
		headerWrap.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable header, so tapping it selects nothing.
		addHeaderView(headerWrap, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer content starts hidden, and loading stays disabled until it is enabled.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		// The footer is added before super.setAdapter, so the list includes it when it wraps the
		// adapter.
		super.setAdapter(adapter);
	}

	// 只改标志，可在子线程调用
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
		} else {
			// Enabling clears any pending load state; the footer only becomes visible if more data
			// remains.
			mPullLoading = false;
			if (mIsHasData) {
				mFooterContent.setVisibility(View.VISIBLE);
			}
			setFooterState(false);
		}
	}

	// false：没有更多数据，隐藏加载更多
	public void setIsHasData(boolean hasData) {
		mIsHasData = hasData;
		// Visible only when more data exists and loading is enabled.
		mFooterContent.setVisibility(hasData && mEnablePullLoad ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Does nothing when no refresh is in progress.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(false);
			setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderContentHeight() {
		int h = mHeaderContent.getHeight();
		// Before layout the measured height is 0, so the declared layout height is used instead.
		return h > 0 ? h : mHeaderContent.getLayoutParams().height;
	}

	private int getVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights are clamped to 0, so dragging back up never inverts the header.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	// 头部提示：松开刷新 / 下拉刷新
	private void setHeaderState(boolean ready) {
		mArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	// 尾部提示：松开载入更多 / 查看更多
	private void setFooterState(boolean ready) {
		mFooterHint.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private void updateHeaderHeight(float delta) {
		// Example: a header at 30 with delta 20 becomes 50; with a content height of 60 the hint
		// stays at pull, and going past 60 flips the arrow to release.
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getVisibleHeight() > getHeaderContentHeight());
		}
		// Keeps the list at its top so the growing header stays in view.
		setSelection(0);
	}

	private void updateFooterHeight(float delta) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		// The margin grows with upward drag and never drops below 0.
		lp.bottomMargin = Math.max((int) (lp.bottomMargin + delta), 0);
		mFooterContent.setLayoutParams(lp);
		if (mEnablePullLoad && mIsHasData && !mPullLoading) {
			// The hint switches to release only once the margin exceeds 50.
			setFooterState(lp.bottomMargin > PULL_LOAD_MORE_DELTA);
		}
	}

	private int getFooterMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void startLoadMore() {
		// Ignored while loading is disabled, no data remains or a load is already running, so a
		// click and a release cannot start two loads.
		if (!mEnablePullLoad || !mIsHasData || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setVisibility(View.INVISIBLE);
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when no down event was seen.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		int lastPos = getCount() - 1;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header has priority: it tracks only while the first item is visible and the
			// header is already open or being pulled down.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 头部露出手指移动距离的一半
				updateHeaderHeight(deltaY / 2);
			} else if (mIsFooterReady && getLastVisiblePosition() == lastPos
					&& (getFooterMargin() > 0 || deltaY < 0)) {
				// Negated because pulling up gives a negative deltaY; for example, a 40px upward
				// move adds 20 to the margin.
				updateFooterHeight(-deltaY / 2);
			}
			break;
		// Any other action, such as up or cancel, ends the drag and settles both the header and
		// the footer.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getVisibleHeight() > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > getHeaderContentHeight()) {
					// 进入刷新状态，头部停在内容高度
					mPullRefreshing = true;
					mArrow.setVisibility(View.INVISIBLE);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					setVisibleHeight(getHeaderContentHeight());
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else if (!mPullRefreshing) {
					setVisibleHeight(0);
				}
			}
			if (mIsFooterReady && getFooterMargin() > 0) {
				if (getFooterMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The margin always springs back to 0 whether or not a load started; for example,
				// a margin of 60 starts a load and then shrinks by 60.
				updateFooterHeight(-getFooterMargin());
			}
			break;
		}
		// The parent still gets every event, so normal list scrolling continues alongside the
		// pulls.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
