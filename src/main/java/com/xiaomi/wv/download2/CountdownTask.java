/*
 * Timer tick that decrements the shared countdown; at exactly zero it cancels the timer and
 * notifies the listener.
 */
package com.xiaomi.wv.download2;

import java.util.TimerTask;

class CountdownTask extends TimerTask {
	final CountdownTimer countdown;

	CountdownTask(CountdownTimer countdown) {
		this.countdown = countdown;
	}

	@Override
	public void run() {
		this.countdown.remaining--;
		// A count that starts at zero or below goes negative and never fires.
		if (this.countdown.remaining == 0) {
			if (this.countdown.timer != null) {
				this.countdown.timer.cancel();
			}
			if (this.countdown.listener != null)
				this.countdown.listener.onFinished();
		}
	}
}
