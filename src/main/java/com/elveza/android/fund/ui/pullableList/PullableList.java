/*
 * ListView with a pull-down refresh header as its first row and a "load more" footer as its last.
 * Touch handling tracks a drag that begins with the list at its top, grows the header to half the
 * drag distance, and moves through the pull, release and refreshing states; onRefresh fires on a
 * release past full height. A built-in scroll listener, or a tap on the footer, calls onGetDown
 * when the user reaches the end. onRefreshComplete or removeHeaderFooter resets both ends for the
 * next request.
 */
package com.elveza.android.fund.ui.pullableList;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。第 0 行是刷新头(代码生成)，最后是"加载更多"底栏。
 * 在顶部下拉过刷新头高度后松手回调 onRefresh()；底栏可用时滚到底(或点底栏)回调 onGetDown()。
 * 数据回来后调用 onRefreshComplete 收起。
 */
public class PullableList extends ListView {

	/**
	 * PULL is below full header height and RELEASE at or above it; REFRESHING lasts until
	 * onRefreshComplete or removeHeaderFooter.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private OnRefreshListener mListener;
	private int mState = STATE_IDLE;

	private final LinearLayout mHeaderContent;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderTips;
	private final TextView mHeaderLastUpdated;
	private final int mHeaderHeight;

	private final LinearLayout mFooter;
	private final ProgressBar mFooterProgress;
	private final TextView mFooterText;
	private int mFooterHeight;
	/**
	 * mBottomEnable shows the footer, and mLoadingBottom blocks repeated load requests until a
	 * completion call.
	 */
	private boolean mBottomEnable = true;
	private boolean mLoadingBottom = false;
	/**
	 * Set only by real user scrolling, so onScroll calls caused by layout at the end of a short
	 * list start no load.
	 */
	private boolean mUserScrolled = false;

	/**
	 * True while a drag that started at the top is being tracked; mStartY holds where it began.
	 */
	private boolean mRecording = false;
	/** 本次手势已用于下拉，列表自身的点击/滚动已取消 */
	private boolean mPulled = false;
	private float mStartY;

	public PullableList(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Full header height is 55 dp and the default footer height is 45 dp, which is 110 and 90
		// px at density 2.
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55,
				getResources().getDisplayMetrics());
		mFooterHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45,
				getResources().getDisplayMetrics());

		// 刷新头：外层随内容高度变化，内容高度 0 即隐藏
		LinearLayout header = new LinearLayout(context);
		header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContent.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(mHeaderHeight / 5, 0, 0, 0);
		mHeaderTips = new TextView(context);
		mHeaderTips.setTextColor(0xFF666666);
		mHeaderTips.setText("下拉刷新");
		mHeaderLastUpdated = new TextView(context);
		mHeaderLastUpdated.setTextColor(0xFF999999);
		mHeaderLastUpdated.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mHeaderLastUpdated.setVisibility(View.GONE);
		texts.addView(mHeaderTips);
		texts.addView(mHeaderLastUpdated);
		mHeaderContent.addView(texts);
		// A content height of 0 hides the header, and the WRAP_CONTENT wrapper follows that
		// height.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Added as non-selectable, so the header takes no clicks; it occupies adapter position 0.
		addHeaderView(header, null, false);

		// 加载更多底栏
		mFooter = new LinearLayout(context);
		mFooter.setOrientation(LinearLayout.HORIZONTAL);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mFooterHeight));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooter.addView(mFooterProgress);
		mFooterText = new TextView(context);
		mFooterText.setTextColor(0xFF666666);
		mFooterText.setPadding(mFooterHeight / 5, 0, 0, 0);
		mFooterText.setText("加载更多");
		mFooter.addView(mFooterText);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadBottom();
			}
		});
		addFooterView(mFooter, null, false);

		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != SCROLL_STATE_IDLE) {
					mUserScrolled = true;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
				// Fires once the last row, the footer, is on screen and at least one data row
				// exists. mUserScrolled is cleared first, so another user scroll is needed before
				// the next automatic load.
				if (mUserScrolled && dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					mUserScrolled = false;
					loadBottom();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 底栏(加载更多)是否可用 */
	public void setBottomEnable(boolean enable) {
		mBottomEnable = enable;
		updateFooter();
	}

	public void setFooterHeight(int height) {
		mFooterHeight = height;
		updateFooter();
	}

	public View getFooterView() {
		return mFooter;
	}

	/** 收起刷新头、关掉底栏(如已到最后一页) */
	public void removeHeaderFooter() {
		resetHeader();
		mLoadingBottom = false;
		// Unlike onRefreshComplete, this also disables the footer, so no further loads run until
		// setBottomEnable(true).
		mBottomEnable = false;
		updateFooter();
	}

	/**
	 * 刷新结束。which 为 OnRefreshListener.UP(0) 时是下拉刷新结束，记下更新时间；
	 * 为 DOWN(1) 时是加载更多结束。两种情况都收起刷新头并恢复底栏。
	 */
	public void onRefreshComplete(CharSequence lastUpdated, int which) {
		// The last-updated text changes only when a pull refresh finishes; a null lastUpdated
		// falls back to the current time.
		if (which != OnRefreshListener.DOWN && mState == STATE_REFRESHING) {
			mHeaderLastUpdated.setText(lastUpdated != null ? lastUpdated
					: "最近更新: " + DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
			mHeaderLastUpdated.setVisibility(View.VISIBLE);
		}
		resetHeader();
		mLoadingBottom = false;
		updateFooter();
	}

	private void loadBottom() {
		// Loads are refused while the footer is disabled, a load is already running, or the header
		// is refreshing, so the two never run together.
		if (!mBottomEnable || mLoadingBottom || mState == STATE_REFRESHING) {
			return;
		}
		mLoadingBottom = true;
		updateFooter();
		if (mListener != null) {
			mListener.onGetDown();
		}
	}

	private void updateFooter() {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mFooter.getLayoutParams();
		// A disabled footer gets height 0 instead of being removed, so the footer count stays the
		// same.
		lp.height = mBottomEnable ? mFooterHeight : 0;
		mFooter.setLayoutParams(lp);
		mFooterProgress.setVisibility(mBottomEnable && mLoadingBottom ? View.VISIBLE : View.GONE);
		mFooterText.setVisibility(mBottomEnable ? View.VISIBLE : View.GONE);
		mFooterText.setText(mLoadingBottom ? "正在加载..." : "加载更多");
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderContent.setLayoutParams(lp);
		}
	}

	private void resetHeader() {
		mState = STATE_IDLE;
		mRecording = false;
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderTips.setText("下拉刷新");
		setHeaderHeight(0);
	}

	/** 列表已在最顶端 */
	private boolean isAtTop() {
		// At the top means row 0 comes first and is fully shown; an empty list also counts.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPulled = false;
			if (mState != STATE_REFRESHING && isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// During a refresh, moves go straight to ListView so the list scrolls as usual.
			if (mState == STATE_REFRESHING) {
				break;
			}
			// Recording can also start mid-gesture, once scrolling brings the list back to its
			// top; the origin is then this move's y.
			if (!mRecording && isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			if (mRecording) {
				float dy = ev.getY() - mStartY;
				if (dy > 0) {
					if (!mPulled) {
						// 交给下拉后，取消列表对这次按下的处理(不再当成点击)
						mPulled = true;
						// A copy with action CANCEL goes to ListView so it drops its pressed row
						// and pending click; the copy is recycled right after.
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					// 拉动距离的一半作为刷新头高度
					int height = (int) Math.min(dy / 2, mHeaderHeight * 2);
					setHeaderHeight(height);
					if (height >= mHeaderHeight) {
						mState = STATE_RELEASE;
						mHeaderTips.setText("松开刷新");
					} else {
						mState = STATE_PULL;
						mHeaderTips.setText("下拉刷新");
					}
					// Keeps the list pinned at its first row while the header grows.
					setSelection(0);
					return true;
				} else if (mState != STATE_IDLE) {
					mState = STATE_IDLE;
					setHeaderHeight(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			// Only an up in RELEASE starts a refresh; a cancel or a short pull collapses the
			// header.
			if (mState == STATE_RELEASE && ev.getAction() == MotionEvent.ACTION_UP) {
				mState = STATE_REFRESHING;
				setHeaderHeight(mHeaderHeight);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderTips.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mState == STATE_PULL || mState == STATE_RELEASE) {
				mState = STATE_IDLE;
				setHeaderHeight(0);
			}
			// The event is consumed so ListView never sees the end of a gesture it was already
			// told was cancelled.
			if (mPulled) {
				mPulled = false;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
