/*
 * A HorizontalScrollView that turns off over-scroll by reflection on API 9 and up, and returns
 * false from onTouchEvent, so it never consumes touches itself.
 */
package com.elveza.android.fund.ui.table;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.lang.reflect.Method;

public class HorizontalScrollCoverView extends HorizontalScrollView {

	public HorizontalScrollCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			try {
				Method method = HorizontalScrollCoverView.class.getMethod(
						"setOverScrollMode", int.class);
				method.invoke(this, new Integer(View.OVER_SCROLL_NEVER));
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false hands the gesture back to the parent and skips the superclass's drag
		// scrolling.
		return false;
	}
}
