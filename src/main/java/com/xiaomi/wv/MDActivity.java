/*
 * Decodes the ad from the detail extra, builds its panel through PanelFactory and shows it, then
 * serves the panel's JavaScript calls for downloads, sharing, closing and click reports. open and
 * createPendingIntent put mode and detail into the Intent, and onCreate reads them back. The info
 * and mode fields are set in onCreate, and download and updateClickState depend on them later.
 * onDestroy gives the panel onExit.
 */
package com.xiaomi.wv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.xiaomi.wv.appdetail.FloatingController;
import com.xiaomi.wv.appdetail.PanelFactory;
import com.xiaomi.wv.download2.AdInfo;
import com.xiaomi.wv.download2.AdStatusReporter;
import com.xiaomi.wv.download2.NetworkUtils;
import com.xiaomi.wv.inter.JavaInterCallback;

import java.nio.charset.StandardCharsets;

/**
 * The ad's detail screen: shows the panel PanelFactory makes for the ad given as its detail
 * string, and does the work its panels ask for. Mode 1 is opened from a compact window, 2 from a
 * download notification.
 */
public class MDActivity extends Activity implements JavaInterCallback {
	static final String EXTRA_MODE = "mode";
	static final String EXTRA_DETAIL = "detail";

	private FloatingController panel;
	/** The ad the screen was opened for; downloads report under its channel. */
	private AdInfo info;
	private int mode;
	private final Handler handler = new Handler();

	public static void open(Context context, int mode, String detail) {
		Intent intent = createPendingIntent(context, mode, detail);
		// Added because the context may not be an activity, and starting an activity from outside
		// one needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The Intent that opens the detail screen, as a notification carries it. */
	public static Intent createPendingIntent(Context context, int mode, String detail) {
		return new Intent(context, MDActivity.class).putExtra(EXTRA_MODE, mode).putExtra(EXTRA_DETAIL, detail);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing mode reads as 0, which updateClickState reports as source 0.
		mode = getIntent().getIntExtra(EXTRA_MODE, 0);
		String detail = getIntent().getStringExtra(EXTRA_DETAIL);
		try {
			// Only the first ad of the decoded array is used. A missing detail throws here; that
			// is caught below, and panel stays null.
			info = AdInfo.fromBytes(detail.getBytes(StandardCharsets.UTF_8))[0];
			panel = PanelFactory.create(this, this, info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure above, or a null from PanelFactory, closes the screen before setContentView.
		if (panel == null) {
			finish();
			return;
		}
		// The cast requires the panel from PanelFactory to also be a View.
		setContentView((View) panel);
		panel.onShow();
	}

	@Override
	public void onBackPressed() {
		// While the panel says it is showing, Back does nothing at this level; the activity only
		// closes once the panel is not showing.
		if (!panel.isShowing()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (panel != null) {
			panel.onExit();
		}
		super.onDestroy();
	}

	@JavascriptInterface
	@Override
	public void download(String url, String name, String packageName, int id, String iconUrl, int source, int category) {
		// The screen's own ad keeps its page, size and values; another app gets its app page.
		AdInfo app = info;
		if (id != info.id) {
			app = new AdInfo();
			app.url = url;
			app.name = name;
			app.title = name;
			app.packageName = packageName;
			app.id = id;
			// id, appId and notifyId all take the requested id, so the new ad's saved task and its
			// notification are keyed by it.
			app.appId = id;
			app.notifyId = id;
			app.iconUrl = iconUrl;
			app.sourceType = source;
			// The category number becomes the type string; for example, 7 becomes "7".
			app.type = "" + category;
			// The new ad reports under the screen ad's channel.
			app.channel = info.channel;
			app.showType = 1;
			app.style = 1;
		}
		NetworkUtils.startDownload(this, app, handler, false, true);
	}

	@JavascriptInterface
	@Override
	public void share(String imageUrl, String textUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, textUrl);
		// The image url travels as the share subject and the text url as the shared text.
		intent.putExtra(Intent.EXTRA_SUBJECT, imageUrl);
		startActivity(Intent.createChooser(intent, "分享"));
	}

	@JavascriptInterface
	@Override
	public void exit() {
		finish();
	}

	/** Reports the click: type as the action, count as the code, source 3 from a compact window. */
	@JavascriptInterface
	@Override
	public void updateClickState(int type, int subId, int count) {
		AdStatusReporter.report(this, subId, type, count, mode == 1 ? 3 : 0);
	}
}
