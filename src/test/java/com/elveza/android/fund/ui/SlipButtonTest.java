/*
 * Checks that the slide switch reports only changes a user makes: the test places the switch in an
 * activity, sets it on from code, taps it once, and looks at both its state and the values its
 * listener has received.
 */
package com.elveza.android.fund.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码开关：代码里 setCheck 不回调(账户设置页每次 onResume 都会调)，用户点一下才回调新状态。
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlipButtonTest {

	/**
	 * A press and a release at the same point 50 ms apart. Point (50, 20) is the centre of the
	 * 100×40 area the test gives the button, so the tap always lands inside the view.
	 */
	private static void tap(SlipButton button) {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));
	}

	@Test
	public void onlyUserTogglesAreReported() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SlipButton button = new SlipButton(activity, null);
		// The explicit 100×40 size gives the view real bounds, so the tap coordinates fall on it.
		activity.setContentView(button, new ViewGroup.LayoutParams(100, 40));
		// Runs the queued main-looper work, so the layout pass has finished before any touch is
		// sent.
		ShadowLooper.idleMainLooper();
		final List<Boolean> changes = new ArrayList<Boolean>();
		button.SetOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {
				changes.add(CheckState);
			}
		});

		// A change from code must reach getCheckState at once and must leave the listener's list
		// empty.
		button.setCheck(true);
		assertTrue(button.getCheckState());
		assertTrue(changes.isEmpty());

		// One tap flips true to false, and the listener receives exactly that one new value.
		tap(button);
		assertFalse(button.getCheckState());
		assertEquals("[false]", changes.toString());
	}
}
