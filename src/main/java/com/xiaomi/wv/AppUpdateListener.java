/*
 * Callback that receives the ad whose app has just been installed; AppUpdateRegistry delivers it.
 */
package com.xiaomi.wv;

import com.xiaomi.wv.download2.AdInfo;

/**
 * Told when an advertised app has been installed.
 */
public interface AppUpdateListener {
	void postAppUpdate(AdInfo info);
}
