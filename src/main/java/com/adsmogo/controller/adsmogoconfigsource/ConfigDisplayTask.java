package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.util.LayoutRefresher;

final class ConfigDisplayTask implements Runnable {

	private RefreshConfigTask refreshTask;

	/**
	 * Instantiates a new adsmogo config display task.
	 *
	 * @param refreshTask the refresh task that loaded the config
	 */
	ConfigDisplayTask(RefreshConfigTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	@Override
	public final void run() {
		new LayoutRefresher(
				refreshTask.source.layout)
				.refresh();
		
	}
}
