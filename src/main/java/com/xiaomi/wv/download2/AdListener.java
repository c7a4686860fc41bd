/*
 * Callback contract for an ad load: the loaded ad with a state, or a failure.
 */
package com.xiaomi.wv.download2;

import android.content.Context;

public interface AdListener {
	void onAdLoaded(Context context, AdInfo adInfo, int state);
	void onFailed();
}
