package com.adsmogo.adview;

/**
 * Reads the installed apps, once per process.
 */
final class InfoTask implements Runnable {
	private final AdsMogoLayout layout;

	InfoTask(AdsMogoLayout adsMogoLayout, AdsMogoLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		AdsMogoLayout.checkInstalledApps(layout);
	}
}
