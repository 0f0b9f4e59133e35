/*
 * Polls every 100 ms on its own thread. While timing and not paused, it calls timeout() on its
 * Timeable once the time since startTimer or resumeMonitor exceeds the limit, then stops timing.
 * cancelTimer or an interrupt ends the thread.
 */
package com.elveza.android.network.http;

/**
 * 网络超时监控类
 */
public class HttpMonitor extends Thread {

	private boolean active = false;
	private boolean timing = false;
	private boolean bPaused = false;
	private long startTime;
	private long timeout;
	private Timeable timeable;

	public HttpMonitor(Timeable t, int timeout) {
		// Seconds are kept as milliseconds, so 60 becomes 60000.
		this.timeout = timeout * 1000;
		this.timeable = t;
		timing = false;
	}

	public void pauseMonitor() {
		bPaused = true;
	}

	public void resumeMonitor() {
		startTime = System.currentTimeMillis();
		bPaused = false;
	}

	public void run() {
		active = true;
		while (active) {

			if (!timing) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					active = false;
					e.printStackTrace();
				}
			} else {

				long tmp = System.currentTimeMillis() - startTime;
				// While paused, the limit can pass without firing; resumeMonitor restarts the
				// count.
				if (!bPaused && tmp > timeout) {
					// handle the timeout;
					timeable.timeout();
					stopTimer();
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						active = false;
					}
				}
			}
		}
	}

	public void startTimer() {
		// no timer set.
		if (!timing) {
			startTime = System.currentTimeMillis();
			timing = true;
		}

	}

	public void setTimeout() {
		try {
			stopTimer();
			timeable.timeout();
		} catch (Exception e) {
		}
	}

	public void stopTimer() {
		timing = false;
	}

	public void cancelTimer() {
		active = false;
		timing = false;
		synchronized (this) {
			notifyAll();
		}
	}

	public long getTimeout() {
		return timeout / 1000;
	}

}
