/*
 * A WebView that records where a touch started and whether it has moved more than 10 px, while
 * passing every event to WebView's own handling first.
 */
package com.elveza.android.fund.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {

	long downTime;
	float downXValue;

	private float lastTouchY;
	private float lastTouchX;

	

	private boolean hasMoved = false;

	
	

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public MyWebView(Context context) {
		super(context);

	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Calling super first keeps the page's normal scrolling and link handling, whatever
		// happens below.
		boolean superResult = super.onTouchEvent(event);

		boolean result = false;
		if (isClickable()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				lastTouchX = event.getX();
				lastTouchY = event.getY();

				downXValue = event.getX();
				downTime = event.getEventTime();
				hasMoved = false;

				break;

			case MotionEvent.ACTION_MOVE:

				hasMoved = moved(event);
				break;
			case MotionEvent.ACTION_UP:

				float currentX = event.getX();
				long l_currentTime = event.getEventTime();

				float l_diffX = Math.abs(downXValue - currentX);
				long l_diffTime = l_currentTime - downTime;

				if (downXValue < currentX) {
					if (l_diffX > 100) {
					}
				} else if (downXValue > currentX) {
					if (l_diffX > 100) {
					}
				}

				break;

			}

		}

		// The event counts as consumed whenever the view is clickable, even if WebView did not
		// consume it.
		if (superResult == true || isClickable()) {
			result = true;
		}

		return result;
	}
	

	
	/**
	 * Once true, the result stays true until the next down event resets hasMoved; a move of 12 px
	 * on either axis sets it.
	 */
	private boolean moved(MotionEvent evt) {
		if (hasMoved)
			return true;

		return Math.abs(evt.getX() - lastTouchX) > 10
				|| Math.abs(evt.getY() - lastTouchY) > 10;
	}

}
