/*
 * startWatcher registers a new receiver for package-added broadcasts on the application context,
 * one per call. Each receiver looks up the saved ad for its app id in DownloadTaskStore and waits
 * until the added package's name matches. It then unregisters itself, sends an install report with
 * code 10 and its channel, and posts the ad to AppUpdateRegistry. Other packages' installs are
 * ignored, and the receiver keeps waiting.
 */
package com.xiaomi.wv.download2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.wv.AppUpdateRegistry;

/**
 * Waits for a downloaded app's package to be added, then reports the install and tells every
 * registered AppUpdateListener.
 */
public class InstallWatcher extends BroadcastReceiver {
	/** The report code of an install. */
	static final int CODE_INSTALLED = 10;
	private final int appId;
	private final String channel;

	InstallWatcher(int appId, String channel) {
		this.appId = appId;
		this.channel = channel;
	}

	public static void startWatcher(Context context, int appId, String channel) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// The added package arrives as a package: Uri, so the filter needs this scheme to match.
		filter.addDataScheme("package");
		// Registered on the application context, so it outlives the screen that started the
		// download.
		context.getApplicationContext().registerReceiver(new InstallWatcher(appId, channel), filter, Context.RECEIVER_EXPORTED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AdInfo info = DownloadTaskStore.getTask(context, appId);
		// For "package:com.example", getSchemeSpecificPart is "com.example". With no saved task,
		// nothing matches.
		if (info != null && intent.getData() != null && info.packageName.equals(intent.getData().getSchemeSpecificPart())) {
			// Unregistered before reporting, so one install is handled once.
			context.getApplicationContext().unregisterReceiver(this);
			// The extra is "10|channel", so the tag reads appId,10|channel,10,channel.
			AdStatusReporter.report(context, appId, ComponentUtil.buildExtra(CODE_INSTALLED, channel), CODE_INSTALLED, channel);
			AppUpdateRegistry.postAppUpdate(info);
		}
	}
}
