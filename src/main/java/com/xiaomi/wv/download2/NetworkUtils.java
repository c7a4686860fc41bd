/*
 * Network helpers for the ad download flow: APN and network-type lookup, an HttpClient set up for
 * WAP APNs, and the start of APK downloads. startDownload checks storage and builds a transfer
 * DownloadTask for the ad URL. It then passes the task to runDownload, which reuses a matching
 * task the DownloadManager already holds instead of starting a second one.
 */
package com.xiaomi.wv.download2;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.xiaomi.wv.download3.DownloadManager;
import com.xiaomi.wv.transfer.DownloadTask;
import com.xiaomi.wv.download3.ProgressListener;

import java.io.File;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtils {

	public static HttpClient createHttpClient(Context context) {
		DefaultHttpClient client = null;
		// A null type means there is no active network, and the method then returns a null client.
		String result = getNetworkType(context);
		if (result != null)
			if (isWapNetwork(context)) {
				// WAP APNs get 30-second timeouts, a 200 KB socket buffer, redirects and a default
				// proxy route.
				HttpParams params = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(params, 30000);
				HttpConnectionParams.setSoTimeout(params, 30000);
				HttpConnectionParams.setSocketBufferSize(params, 204800);
				HttpClientParams.setRedirecting(params, true);
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				params.setParameter("http.route.default-proxy", proxy);
				client = new DefaultHttpClient(params);
			} else {
				client = new DefaultHttpClient();
			}
		return client;
	}

	public static void runDownload(Context context, DownloadTask task,
			ProgressListener listener, boolean notify) {
		DownloadManager manager = DownloadManager.peek();
		if (manager == null) {
			manager = DownloadManager.getInstance(context);
		}
		// Completed tasks are pruned before looking for a duplicate of this one.
		manager.removeCompleted();
		DownloadTask dupTask = manager.findSame(task);
		// For a duplicate, the new listener replaces the old one and a failed task is retried. A
		// task already done reports DONE to the listener at once, passing the new task rather than
		// dupTask.
		if (dupTask != null) {
			if (listener != null) {
				dupTask.setListener(listener);
			}
			if (dupTask.getState() == DownloadTask.STATE_FAILED) {
				dupTask.retryIfFailed();
			}
			if ((listener != null) && (notify)
					&& (dupTask.getState() == DownloadTask.STATE_DONE))
				listener.onStateChanged(task, DownloadTask.STATE_DONE);
		} else {
			if (listener != null) {
				task.setListener(listener);
			}
			task.startOrComplete();
		}
	}

	public static void startDownload(Context context, AdInfo adInfo,
			Handler handler, boolean silent, boolean needConfirm) {
		StorageUtils.setupStorage(context, adInfo.appId, needConfirm);

		// Ensures getInstance has run, so the peek inside runDownload finds a manager.
		DownloadManager manager = DownloadManager.peek();
		if (manager == null) {
			DownloadManager.getInstance(context);
		}
		String folder = Environment.getExternalStorageDirectory()
				+ "/" + Constants.ROOT_DIR + adInfo.appId + "/";
		String fileName = ComponentUtil.getApkFileName(adInfo);
		// Compares available space with size / 1024: a size of 5,242,880 gives 5120, so the
		// download starts only if getAvailableSpace returns more than 5120.
		int freeSpace = (int) ComponentUtil.getAvailableSpace();
		int appSpace = adInfo.size / 1024;
		if (freeSpace > appSpace) {
			File file = ComponentUtil.getFile(context, folder, fileName);
			DownloadTask task = new DownloadTask(adInfo.url, file, 1);
			task.setNetworkInfo(getNetworkType(context));
			task.setTag(Integer.valueOf(-2));
			// Silent downloads get no initial notification and no DownloadNotifier.
			if (silent) {
				runDownload(context, task, null, true);
			} else {
				ComponentUtil.showNotification(context, android.R.drawable.stat_sys_download,
						"正在下载...", adInfo.appId, Notification.FLAG_AUTO_CANCEL, new Intent(),
						adInfo.notifyId, 0, false);
				runDownload(context, task, new DownloadNotifier(context,
						adInfo, handler), true);
			}
			// The task is saved in both the silent and the notified case.
			DownloadTaskStore.saveTask(context, adInfo, adInfo.channel);
		} else {
			// Otherwise only the storage-full message is posted, and no task is created or saved.
			ComponentUtil.postMessage(handler, context,
					"SD卡存储空间不足，请删除一些文件之后再重试！");
		}
	}

	protected static boolean isWapNetwork(Context context) {
		boolean flag = false;
		String apn = getExtraInfo(context);
		// Matches the extra info exactly and case-sensitively against three WAP names.
		if ((apn != null)
				&& ((apn.compareTo("cmwap") == 0)
						|| (apn.compareTo("3gwap") == 0) || (apn
							.compareTo("uniwap") == 0))) {
			flag = true;
		}
		return flag;
	}

	protected static String getExtraInfo(Context context) {
		String info = null;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo != null) {
			info = networkInfo.getExtraInfo();
		}
		return info;
	}

	/**
	 * Prefers the active network's extra info and falls back to its type name when that is null or
	 * blank. Returns null when there is no active network.
	 */
	public static String getNetworkType(Context context) {
		String info = getExtraInfo(context);
		if ((info == null) || ("".equals(info.trim()))) {
			info = null;
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				info = networkInfo.getTypeName();
			}
		}
		return info;
	}
}
