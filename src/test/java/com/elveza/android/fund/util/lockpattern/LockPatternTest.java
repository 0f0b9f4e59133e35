/*
 * Tests how a lock pattern becomes its saved string and how a drag across the 3×3 grid turns into
 * a pattern. The view is laid out at 300×300 pixels, so each cell is 100 pixels wide. Synthetic
 * touch events drive onTouchEvent directly, and a recording listener keeps the pattern the view
 * reports when the finger lifts.
 */
package com.elveza.android.fund.util.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * 手势密码：图案转保存串的格式，以及在九宫格上画出的图案。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockPatternTest {

	/**
	 * Shorthand for the cell at a given row and column.
	 */
	private static LockPatternView.Cell cell(int row, int column) {
		return LockPatternView.Cell.of(row, column);
	}

	@Test
	public void patternStringKeepsCellsInDrawingOrder() {
		List<LockPatternView.Cell> diagonal = Arrays.asList(cell(0, 0), cell(1, 1), cell(2, 2));
		// A cell's number is row × 3 + column, so (1,1) gives 4 and (2,2) gives 8, written in the
		// order the cells were drawn.
		assertEquals("[0, 4, 8]", LockPatternUtils.patternToString(diagonal));
		// 同样的点、不同的顺序是另一个密码
		assertNotEquals(LockPatternUtils.patternToString(diagonal),
				LockPatternUtils.patternToString(Arrays.asList(cell(2, 2), cell(1, 1), cell(0, 0))));
		// null 得到空串，调用方以空串表示"没有手势密码"
		assertEquals("", LockPatternUtils.patternToString(null));
	}

	/**
	 * Keeps only the pattern from onPatternDetected. It stays null if the view never reports one.
	 */
	private static class Recorder implements LockPatternView.OnPatternListener {
		List<LockPatternView.Cell> detected;

		public void onPatternStart() {
		}

		public void onPatternCleared() {
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			detected = pattern;
		}
	}

	/**
	 * Exact 300×300 measuring and layout give the grid real cell positions; without them the view
	 * has no size to map touches onto.
	 */
	private static LockPatternView laidOutView() {
		LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication());
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 300);
		return view;
	}

	/** 依次经过各点(每格 100px，圆心在 50/150/250) */
	private static void drag(View view, float[][] points) {
		// All events share one down time. Moves are 10 ms apart and the release comes 1000 ms
		// after the press, at the last point.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
		for (int i = 1; i < points.length; i++) {
			view.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
		}
		float[] last = points[points.length - 1];
		view.onTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, last[0], last[1], 0));
	}

	@Test
	public void dragOverSkippedCellsAddsThemInOrder() {
		LockPatternView view = laidOutView();
		Recorder recorder = new Recorder();
		view.setOnPatternListener(recorder);

		// 从左上直接拖到右上、再直接拖到右下，跳过的中间点自动连上
		drag(view, new float[][] { { 50, 50 }, { 250, 50 }, { 250, 250 } });

		// Going from 0 to 2 passes over 1, and going from 2 to 8 passes over 5. The view adds both
		// in order, giving 0, 1, 2, 5, 8.
		assertEquals("[0, 1, 2, 5, 8]", LockPatternUtils.patternToString(recorder.detected));
	}

	@Test
	public void notClickableViewIgnoresDrawing() {
		LockPatternView view = laidOutView();
		Recorder recorder = new Recorder();
		view.setOnPatternListener(recorder);
		// Once the view is made not clickable, the touches must produce no pattern at all.
		view.setClickable(false);

		drag(view, new float[][] { { 50, 50 }, { 150, 50 } });

		assertNull(recorder.detected);
	}
}
