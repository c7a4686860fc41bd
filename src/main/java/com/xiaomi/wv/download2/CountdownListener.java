/*
 * Callback fired once a countdown task reaches zero.
 */
package com.xiaomi.wv.download2;

public interface CountdownListener {

	public abstract void onFinished();
}
