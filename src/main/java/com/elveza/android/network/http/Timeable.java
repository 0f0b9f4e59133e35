/*
 * Callback contract for timer-driven objects: start, stop, cancel, timeout.
 */
package com.elveza.android.network.http;

public interface Timeable{

	public void timeout();
	public void startTimer();
	public void stopTimer();
	public void cancelTimer();
}
