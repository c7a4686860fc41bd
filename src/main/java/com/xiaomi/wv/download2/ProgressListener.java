/*
 * One-method callback; an implementer checks reason to tell removal (1) from collapse.
 */
package com.xiaomi.wv.download2;

/**
 * Told when a panel finishes; the reason tells removal (1) from collapse.
 */
public interface ProgressListener {
	void onFinished(int reason);
}
