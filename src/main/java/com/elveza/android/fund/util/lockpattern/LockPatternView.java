/*
 * Interactive 3x3 lock-pattern grid. Touch events are mapped to circle hits, and each new hit is
 * appended to mPattern and flagged in mDrawn. When the finger lifts, the listener gets a copy of
 * the finished pattern. mPattern, mDrawn, mInProgress and the last touch point are shared state
 * written by the touch handlers and read by onDraw. Every new gesture starts with resetPattern, so
 * a pattern never spans two touches.
 */
package com.elveza.android.fund.util.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码九宫格：手指连过的点按顺序记入图案，抬起时交给 OnPatternListener。
 * 用 Canvas 画圆圈和连线，不用图片。
 */
public class LockPatternView extends View {

	/**
	 * 九宫格中的一个点，row、column 取 0~2；每个位置只有一个实例。
	 */
	public static class Cell {
		/**
		 * Nine shared instances built once. Because of this, cells can be compared with == and
		 * used as keys without equals/hashCode.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		/**
		 * Takes no copy and does no range check. Arguments outside 0..2 throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
		}
	}

	/** 显示方式：Correct 正常(蓝)，Wrong 错误(红) */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		/** 开始画 */
		void onPatternStart();

		/** 图案被清掉 */
		void onPatternCleared();

		/** 加了一个点 */
		void onPatternCellAdded(List<Cell> pattern);

		/** 画完(手指抬起) */
		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = 0xFFCCCCCC;
	private static final int COLOR_CORRECT = 0xFF3B9CFF;
	private static final int COLOR_WRONG = 0xFFFF3B3B;

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in the order they were added, including midpoints that were filled in automatically.
	 * There are at most 9, because mDrawn stops any cell from being added twice.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors mPattern as a lookup table. It blocks repeat hits and picks the colour of each
	 * circle in onDraw.
	 */
	private final boolean[][] mDrawn = new boolean[3][3];
	private DisplayMode mDisplayMode = DisplayMode.Correct;
	/**
	 * True while a gesture that has hit at least one cell is active. It makes onDraw draw the
	 * rubber-band line from the last cell to the finger.
	 */
	private boolean mInProgress = false;
	private boolean mTactileFeedback = true;
	/**
	 * Last touch position, used as the loose end of the rubber-band line.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setClickable(false) 时不接受手势，所以默认可点
		setClickable(true);
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * density);
		mDotPaint.setStyle(Paint.Style.FILL);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeWidth(4 * density);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mTactileFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mDisplayMode = displayMode;
		invalidate();
	}

	/** 清掉已画的图案，回到正常显示 */
	public void clearPattern() {
		resetPattern();
	}

	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mDrawn[i][j] = false;
			}
		}
		// Any Wrong colouring from a previous attempt is cleared along with the cells.
		mDisplayMode = DisplayMode.Correct;
		mInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// 正方形
		int size = Math.min(w, h);
		if (size == 0) {
			size = Math.max(w, h);
		}
		setMeasuredDimension(size, size);
	}

	private float cellWidth() {
		// Padded width split into three equal columns. It is recomputed on every call, so it
		// follows size changes without caching.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + column * cellWidth() + cellWidth() / 2;
	}

	private float centerY(int row) {
		return getPaddingTop() + row * cellHeight() + cellHeight() / 2;
	}

	private float radius() {
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	/** 触点落在哪个圆内，没有则 null */
	private Cell hitCell(float x, float y) {
		// A touch counts only inside a circle of this radius, not anywhere in the cell's slot.
		// Gaps between circles therefore return null.
		float r = radius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - centerX(j);
				float dy = y - centerY(i);
				// Compares squared distances, which avoids a square root.
				if (dx * dx + dy * dy <= r * r) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/** 命中一个未画过的点时加入图案；跳过的中间点(如 0 到 2)一并加入 */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = hitCell(x, y);
		// Misses and cells already in the pattern are ignored. Dragging back over a used cell adds
		// nothing.
		if (cell == null || mDrawn[cell.getRow()][cell.getColumn()]) {
			return null;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.getRow() - last.getRow();
			int dColumn = cell.getColumn() - last.getColumn();
			// True only when the jump is 2 steps or 0 steps along each axis, i.e. straight across
			// or corner to corner. Example: last (0,0), new (0,2) gives dRow 0 and dColumn 2, so
			// the midpoint (0,1) is added first. A knight-like jump such as (0,0) to (1,2) fails
			// the test and adds no midpoint.
			if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
				int midRow = last.getRow() + dRow / 2;
				int midColumn = last.getColumn() + dColumn / 2;
				// The midpoint is skipped if it is already in the pattern, so it is never added
				// twice.
				if (!mDrawn[midRow][midColumn]) {
					addCell(Cell.of(midRow, midColumn));
				}
			}
		}
		addCell(cell);
		if (mTactileFeedback) {
			// FLAG_IGNORE_VIEW_SETTING makes the vibration happen even when the view's own haptic
			// setting is off. Only mTactileFeedback controls it.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
		}
		return cell;
	}

	private void addCell(Cell cell) {
		mDrawn[cell.getRow()][cell.getColumn()] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// Each callback gets its own snapshot, so later additions don't change a list the
			// listener kept.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !isClickable()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch always throws away the previous pattern and tells the listener before
			// anything else happens.
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			// onPatternStart fires only if the touch-down lands on a circle. Otherwise moveTo
			// fires it on the first hit.
			if (detectAndAddHit(x, y) != null) {
				mInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Replays the batched intermediate points in order, so a fast swipe still passes
			// through every circle it crossed.
			for (int i = 0; i < event.getHistorySize(); i++) {
				moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			moveTo(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting without having hit any cell reports nothing. The listener only ever receives
			// non-empty patterns.
			if (!mPattern.isEmpty()) {
				mInProgress = false;
				if (mOnPatternListener != null) {
					// 传副本，监听者保存后本控件清空也不受影响
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void moveTo(float x, float y) {
		// Captured before the hit test, because detectAndAddHit may make the list non-empty. The
		// flag tells whether this hit is the first one of the gesture.
		boolean wasEmpty = mPattern.isEmpty();
		if (detectAndAddHit(x, y) != null && wasEmpty) {
			mInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
		mInProgressX = x;
		mInProgressY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// One colour for every drawn cell and line, chosen by the current display mode.
		int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		float r = radius();

		// 连线
		if (!mPattern.isEmpty()) {
			mPathPaint.setColor(color);
			// The lines are drawn semi-transparent and before the circles, so the circles paint
			// over the line ends.
			mPathPaint.setAlpha(160);
			for (int i = 1; i < mPattern.size(); i++) {
				Cell a = mPattern.get(i - 1);
				Cell b = mPattern.get(i);
				canvas.drawLine(centerX(a.getColumn()), centerY(a.getRow()),
						centerX(b.getColumn()), centerY(b.getRow()), mPathPaint);
			}
			if (mInProgress) {
				Cell last = mPattern.get(mPattern.size() - 1);
				canvas.drawLine(centerX(last.getColumn()), centerY(last.getRow()), mInProgressX, mInProgressY,
						mPathPaint);
			}
		}

		// 圆圈
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float cx = centerX(j);
				float cy = centerY(i);
				if (mDrawn[i][j]) {
					mCirclePaint.setColor(color);
					mDotPaint.setColor(color);
					canvas.drawCircle(cx, cy, r, mCirclePaint);
					// A drawn cell gets a coloured ring and a dot one third of the radius. An
					// untouched cell gets a grey ring and a dot one sixth of the radius.
					canvas.drawCircle(cx, cy, r / 3, mDotPaint);
				} else {
					mCirclePaint.setColor(COLOR_NORMAL);
					mDotPaint.setColor(COLOR_NORMAL);
					canvas.drawCircle(cx, cy, r, mCirclePaint);
					canvas.drawCircle(cx, cy, r / 6, mDotPaint);
				}
			}
		}
	}
}
