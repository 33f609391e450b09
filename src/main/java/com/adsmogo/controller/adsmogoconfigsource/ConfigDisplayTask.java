package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.util.LayoutRefresher;

final class ConfigDisplayTask implements Runnable {

	private RefreshConfigTask adsmogoConfigSourceRefreshConfigTask;

	/**
	 * Instantiates a new adsmogo config display task.
	 *
	 * @param adsmogoConfigSourceRefreshConfigTask the adsmogo config source refresh config task
	 */
	ConfigDisplayTask(RefreshConfigTask adsmogoConfigSourceRefreshConfigTask) {
		this.adsmogoConfigSourceRefreshConfigTask = adsmogoConfigSourceRefreshConfigTask;
	}

	@Override
	public final void run() {
		new LayoutRefresher(
				adsmogoConfigSourceRefreshConfigTask.source.layout)
				.refresh();
		
	}
}
