/*
 * Counts down whole seconds by scheduling a CountdownTask every second after a one-second delay.
 * start does nothing if it is already running or remaining is zero or less. stop cancels the Timer
 * so that start can run again.
 */
package com.xiaomi.wv.download2;

import java.util.Timer;

public class CountdownTimer {
	CountdownListener listener = null;
	Timer timer = null;
	int remaining = 0;
	private boolean started;

	public CountdownTimer(int seconds, CountdownListener listener) {
		this.remaining = seconds;
		this.listener = listener;
	}

	public synchronized void start() {
		if (this.started || remaining <= 0) {
			return;
		}
		this.started = true;
		timer = new Timer();
		timer.schedule(new CountdownTask(this), 1000, 1000);
	}

	public synchronized void stop() {
		if (!this.started) {
			return;
		}
		this.started = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
