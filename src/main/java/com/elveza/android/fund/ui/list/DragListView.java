/*
 * Reorders rows by dragging a handle. A down touch inside a row's visible handle is intercepted
 * and starts a drag: the row is snapshotted into a bitmap drawn over the list, and the adapter
 * backs up its data and hides the dragged slot. Each move swaps the dragged item into the row
 * under the finger, animates the row that was pushed aside, and scrolls near the edges. Up or
 * cancel ends the drag, restoring the backup on cancel and reporting a changed order on up.
 */
package com.elveza.android.fund.ui.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elveza.android.fund.R;

import java.util.List;

/**
 * 可拖动排序的列表：按住行里的拖动把手(R.id.drag_list_item_image)拖动，被拖的行变成跟随手指的浮动图，
 * 原位置留空；经过别的行时用 DragListAdapter.exchange 换位。松手后若顺序变了回调 OnSwap(adapter.getData())；
 * 手势被取消时用开始时 copyList 的备份 pastList 还原。
 */
public class DragListView extends ListView {

	public interface OnSwapListener {
		public void OnSwap(List<String[]> list);
	}

	private DragListAdapter mAdapter;
	private OnSwapListener mOnSwapListener;

	/** 拖动开始的位置、当前(空位)位置，-1 表示未在拖动 */
	private int mStartPosition = -1;
	/**
	 * onTouchEvent uses mDragPosition to decide whether it handles touches itself or leaves them
	 * to ListView.
	 */
	private int mDragPosition = -1;

	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	/** 浮动图顶部的 y */
	private int mDragTop;
	/** 手指在被拖行中的 y 偏移 */
	private int mDragOffset;
	private int mItemHeight;

	/** 换位后待播放"从原位滑到新位"动画的行及偏移 */
	private int mAnimPosition = -1;
	private int mAnimOffset;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Makes the floating image partly transparent.
		mDragPaint.setAlpha(200);
	}

	public void setAdapter(DragListAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	public void setOnSwapListener(OnSwapListener listener) {
		mOnSwapListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mAdapter != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION && position < mAdapter.getCount()) {
				View item = getChildAt(position - getFirstVisiblePosition());
				View handle = item == null ? null : item.findViewById(R.id.drag_list_item_image);
				if (handle != null && handle.getVisibility() == View.VISIBLE) {
					Rect rect = new Rect();
					handle.getHitRect(rect);
					// 把手的坐标换算到行内
					View p = (View) handle.getParent();
					// getHitRect is relative to the handle's parent, so each ancestor's offset is
					// added on the way up to the row.
					while (p != null && p != item) {
						rect.offset(p.getLeft(), p.getTop());
						p = p.getParent() instanceof View ? (View) p.getParent() : null;
					}
					// The touch is converted to row coordinates before the test; a touch outside
					// the handle falls through to normal list handling.
					if (rect.contains(x - item.getLeft(), y - item.getTop())) {
						startDrag(item, position, y);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(View item, int position, int y) {
		mItemHeight = item.getHeight();
		mDragOffset = y - item.getTop();
		mDragTop = item.getTop();
		mDragBitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()),
				Bitmap.Config.ARGB_8888);
		// Snapshot of the row as it looks now; later adapter changes do not alter it.
		item.draw(new Canvas(mDragBitmap));

		mStartPosition = position;
		mDragPosition = position;
		// The backup is taken before any exchange, so a cancel can restore the original order.
		mAdapter.copyList();
		mAdapter.setHeight(mItemHeight);
		mAdapter.setLastFlag(-1);
		mAdapter.showDropItem(false);
		mAdapter.setInvisiblePosition(position);
		mAdapter.setCurrentDragPosition(position);
		mAdapter.notifyDataSetChanged();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == -1 || mAdapter == null) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Keeps the floating image at least half visible: its top stays between minus half a
			// row and the list height minus half a row.
			mDragTop = Math.max(-mItemHeight / 2, Math.min(getHeight() - mItemHeight / 2, y - mDragOffset));
			moveTo(y);
			autoScroll(y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(false);
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag(true);
			break;
		}
		return true;
	}

	/** 手指下的行换成被拖的那一项 */
	private void moveTo(int y) {
		int target = pointToPosition(getWidth() / 2, y);
		if (target == INVALID_POSITION) {
			// When the finger is over a gap or beyond the children, a point above the first child
			// picks the first visible row and anything else picks the last.
			if (y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop())) {
				target = getFirstVisiblePosition();
			} else {
				target = getLastVisiblePosition();
			}
		}
		target = Math.max(0, Math.min(target, mAdapter.getCount() - 1));
		if (target == mDragPosition) {
			return;
		}
		int from = mDragPosition;
		// 只改当前列表；copyList 的备份留给取消时还原
		mAdapter.exchange(from, target);
		mDragPosition = target;
		mAdapter.setInvisiblePosition(target);
		mAdapter.setCurrentDragPosition(target);
		// 被挤开的那一行从原来位置滑过来
		mAnimPosition = target > from ? target - 1 : target + 1;
		mAnimOffset = target > from ? mItemHeight : -mItemHeight;
		mAdapter.notifyDataSetChanged();
	}

	private void autoScroll(int y) {
		int edge = getHeight() / 6;
		// Scrolls half a row on every move inside the top or bottom sixth of the list, and scrolls
		// upward only when there is content above.
		if (y < edge && getFirstVisiblePosition() > 0 || y < edge && getChildCount() > 0 && getChildAt(0).getTop() < 0) {
			smoothScrollBy(-mItemHeight / 2, 50);
		} else if (y > getHeight() - edge) {
			smoothScrollBy(mItemHeight / 2, 50);
		}
	}

	private void stopDrag(boolean cancel) {
		if (cancel) {
			// 还原到拖动开始前的顺序
			mAdapter.pastList();
		}
		// A cancel never reports. An up reports only if the item ends away from its start, so
		// dragging away and back reports nothing.
		boolean changed = !cancel && mDragPosition != mStartPosition;
		mStartPosition = -1;
		mDragPosition = -1;
		mAnimPosition = -1;
		if (mDragBitmap != null) {
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		mAdapter.showDropItem(true);
		mAdapter.setInvisiblePosition(-1);
		mAdapter.setCurrentDragPosition(-1);
		mAdapter.setLastFlag(-1);
		mAdapter.notifyDataSetChanged();
		invalidate();
		if (changed && mOnSwapListener != null) {
			mOnSwapListener.OnSwap(mAdapter.getData());
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// This runs after the relayout that follows notifyDataSetChanged, so the displaced row is
		// already in its new place; the field is cleared so the animation plays once.
		if (mAnimPosition != -1 && mAdapter != null) {
			View child = getChildAt(mAnimPosition - getFirstVisiblePosition());
			if (child != null) {
				child.startAnimation(mAdapter.getToSelfAnimation(0, mAnimOffset));
			}
			mAnimPosition = -1;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			// Drawn after the children so it sits on top, at x 0 and the clamped mDragTop.
			canvas.drawBitmap(mDragBitmap, 0, mDragTop, mDragPaint);
		}
	}
}
