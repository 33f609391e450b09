package com.adsmogo.adview;

import com.adsmogo.controller.AdsMogoCore;

/**
 * Starts the rotation, creating the layout's core with the listeners set so far.
 */
final class AdShowTask implements Runnable {
	private final AdsMogoLayout layout;

	AdShowTask(AdsMogoLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void run() {
		if (layout.core == null) {
			layout.core = new AdsMogoCore(layout, layout.listener, layout.peelListener);
		}
		layout.core.startRotate();
	}
}
