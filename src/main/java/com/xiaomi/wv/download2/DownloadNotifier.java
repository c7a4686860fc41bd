/*
 * Turns download progress and state callbacks into system notifications and into messages for a
 * shared handler. onStateChanged either posts a CallbackRunnable to the main handler or calls
 * handleStatus directly. onProgress refreshes the notification in whole-percent steps. notifyState
 * sends bundles keyed by appId to the static handler installed through setHandler.
 */
package com.xiaomi.wv.download2;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.wv.MDActivity;
import com.xiaomi.wv.transfer.DownloadTask;
import com.xiaomi.wv.download3.ProgressListener;

import java.io.File;

public class DownloadNotifier implements ProgressListener {
	/**
	 * Static, so one handler receives updates from every notifier; when it is null, notifyState
	 * does nothing.
	 */
	private static Handler handler;
	private int progress = 0;
	private AdInfo appInfo;
	private Handler mainHandler;
	private Context context;

	public DownloadNotifier(Context context, AdInfo adInfo, Handler handler) {
		this.context = context;
		this.appInfo = adInfo;
		this.mainHandler = handler;
	}

	/**
	 * State 1 carries the current percent, 2 a complete flag and 3 an error flag; every bundle
	 * includes appId.
	 */
	private void notifyState(int state) {
		if (handler != null) {
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			switch (state) {
			case 1:
				data.putInt(Constants.KEY_APP_ID,
						this.appInfo.appId);
				data.putInt(Constants.KEY_PROGRESS, this.progress);
				break;
			case 2:
				data.putInt(Constants.KEY_APP_ID,
						this.appInfo.appId);
				data.putBoolean(Constants.KEY_COMPLETE, true);
				break;
			case 3:
				data.putInt(Constants.KEY_APP_ID,
						this.appInfo.appId);
				data.putBoolean(Constants.KEY_ERROR, true);
				break;
			}
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	@Override
	public void onStateChanged(DownloadTask task, int state) {
		if (this.mainHandler != null) {
			this.mainHandler.post(new CallbackRunnable(this, task, state));
		} else {
			handleStatus(task, state);
		}
	}

	@Override
	public void onProgress(DownloadTask task,
			long downloadedBytes) {
		File file = task.getFile();
		// Only files whose name ends in .apk drive progress notifications.
		if ((file != null) && (file.getName().endsWith(".apk"))) {
			// The long multiply happens before the divide, so 1,500 of 10,000 bytes gives 150,000
			// / 10,000 = 15.
			int percent = (int) (task.getDownloadedBytes() * 100L
					/ task.getTotalBytes());
			// Refreshes only after at least one full point of change, so a steady download updates
			// at most once per percent.
			if (percent - this.progress >= 1) {
				this.progress = percent;
				ComponentUtil.showNotification(
						this.context,
						android.R.drawable.stat_sys_download,
						"正在下载...",
						this.appInfo.appId,
						Notification.FLAG_AUTO_CANCEL,
						MDActivity.createPendingIntent(this.context, 2,
								this.appInfo.getDetail()), appInfo.notifyId,
						this.progress, false);

				notifyState(1);
			}
		}
	}

	public void handleStatus(DownloadTask task, int status) {
		int flag = Notification.FLAG_AUTO_CANCEL;
		switch (status) {
		case DownloadTask.STATE_DONE:
			// A null file skips all completion work, including the complete message.
			if (task.getFile() != null) {
				AdStatusReporter.report(this.context, this.appInfo.appId,
						ComponentUtil.buildExtra(9, this.appInfo.channel), 9,
						this.appInfo.channel);

				// The done notification stays non-clearable unless isInstalledOnSdcard reports
				// true for this app.
				if (!StorageUtils.isInstalledOnSdcard(context,
						this.appInfo.appId)) {
					flag = Notification.FLAG_NO_CLEAR;
				}

				ComponentUtil.showNotification(this.context,
						android.R.drawable.stat_sys_download_done, "下载完成", this.appInfo.appId, flag,
						ComponentUtil.buildInstallIntent(this.context,
								task.getFile()), appInfo.notifyId, -1, false);

				notifyState(2);
				// After the complete message, install watching starts twice: watchInstall with the
				// file path, and InstallWatcher with appId and channel.
				ComponentUtil.watchInstall(context, task.getFile().getPath(),
						appInfo.title, mainHandler);
				InstallWatcher.startWatcher(context, appInfo.appId,
						appInfo.channel);
			}
			break;
		case DownloadTask.STATE_FAILED:
			String text = "";
			// Download mode 1 gets the paused wording, and any other mode gets the terminated
			// wording.
			if (task.getDownloadMode() == 1) {
				text = "网络异常，下载暂停";
			} else
				text = "网络异常，下载终止";
			ComponentUtil.showNotification(this.context, android.R.drawable.stat_notify_error, text,
					this.appInfo.appId, Notification.FLAG_AUTO_CANCEL, new Intent(), appInfo.notifyId, -1,
					false);
			notifyState(3);
			break;
		}
	}
}
