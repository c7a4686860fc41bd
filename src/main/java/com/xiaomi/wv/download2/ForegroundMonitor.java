/*
 * Process singleton that tracks created and started activities through the application's lifecycle
 * callbacks and turns them into foreground events for StateListeners. obtain makes the instance
 * and adds listeners, and startMonitor must run before any events arrive. When the last tracked
 * activity is destroyed, every listener gets onReset and the list is emptied, so a listener must
 * obtain again to keep receiving events.
 */
package com.xiaomi.wv.download2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the host app's activities and tells its listeners VISIBLE when the app comes to the
 * foreground, GONE when it leaves, and onReset when its last activity is destroyed.
 */
public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
	private static ForegroundMonitor instance;
	private final Application application;
	/**
	 * Copy-on-write, so notifyState and onActivityDestroyed can iterate while a listener is
	 * removed.
	 */
	private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
	/**
	 * Added on create, start and resume, so an activity already running before startMonitor is
	 * counted once it starts or resumes.
	 */
	private final Set<Activity> created = new HashSet<Activity>();
	/**
	 * The moves from empty to non-empty and back drive VISIBLE and GONE.
	 */
	private final Set<Activity> started = new HashSet<Activity>();
	private boolean monitoring;

	private ForegroundMonitor(Application application) {
		this.application = application;
	}

	/** The one monitor, with listener added when it is not null. */
	public static synchronized ForegroundMonitor obtain(Context context, StateListener listener) {
		if (instance == null) {
			// Kept as the Application, so the singleton holds no activity.
			instance = new ForegroundMonitor((Application) context.getApplicationContext());
		}
		if (listener != null && !instance.listeners.contains(listener)) {
			instance.listeners.add(listener);
		}
		return instance;
	}

	public synchronized void startMonitor() {
		// The flag makes repeated calls register the callbacks only once.
		if (!monitoring) {
			monitoring = true;
			application.registerActivityLifecycleCallbacks(this);
		}
	}

	public void removeListener(StateListener listener) {
		listeners.remove(listener);
	}

	private void notifyState(int visibility) {
		for (StateListener listener : listeners) {
			listener.onStateChanged(visibility, application);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		created.add(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		created.add(activity);
		// Checked before adding, so VISIBLE fires only when the first activity starts; starting B
		// while A is still started sends nothing.
		if (started.isEmpty()) {
			notifyState(View.VISIBLE);
		}
		started.add(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		created.add(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	/**
	 * An activity that started before monitoring counts as the last one when it stops; a stop for
	 * a configuration change is not the app leaving the foreground.
	 */
	@Override
	public void onActivityStopped(Activity activity) {
		started.remove(activity);
		if (started.isEmpty() && !activity.isChangingConfigurations()) {
			notifyState(View.GONE);
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		created.remove(activity);
		// A configuration change destroys an activity only to recreate it, so that destroy is not
		// treated as the app ending.
		if (created.isEmpty() && !activity.isChangingConfigurations()) {
			for (StateListener listener : listeners) {
				listener.onReset();
			}
			// The monitor stays registered, but with no listeners until obtain adds one again.
			listeners.clear();
		}
	}
}
