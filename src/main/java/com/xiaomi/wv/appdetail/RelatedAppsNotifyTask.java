package com.xiaomi.wv.appdetail;

class RelatedAppsNotifyTask implements Runnable {
	final RelatedAppsLoadTask task;

	RelatedAppsNotifyTask(RelatedAppsLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.adapter.notifyDataSetChanged();
	}
}
