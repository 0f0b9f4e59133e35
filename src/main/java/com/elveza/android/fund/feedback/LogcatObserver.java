package com.elveza.android.fund.feedback;

/**
 * Receives logcat output one line at a time.
 */
public interface LogcatObserver {
	/* handle a line of buffer from logcat */
	public void handleNewLine(String line);
}
