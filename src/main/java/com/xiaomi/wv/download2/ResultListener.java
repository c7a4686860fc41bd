/*
 * Callback that ResourceFetcher calls once per fetch, on its worker thread, with the ad that was
 * fetched.
 */
package com.xiaomi.wv.download2;

/**
 * Told when a resource package fetch ends, whether or not it succeeded.
 */
public interface ResultListener {
	void onResult(boolean success, AdInfo info);
}
