package com.adsmogo.adview;

import android.view.ViewGroup;

/**
 * Shows a new ad view in the layout, on the UI thread.
 */
public final class ShowAdViewTask implements Runnable {
	private final AdsMogoLayout layout;
	private final ViewGroup adView;
	private final int width;
	private final int height;

	/**
	 * A sizeless ad view: the layout keeps it as its last child.
	 */
	public ShowAdViewTask(AdsMogoLayout layout, ViewGroup adView, int type) {
		this(layout, adView, type, -3, -3);
	}

	public ShowAdViewTask(AdsMogoLayout layout, ViewGroup adView, int type, int width, int height) {
		this.layout = layout;
		this.adView = adView;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
		if (adView == null) {
			return;
		}
		if (width <= -3 && adView.getParent() == null) {
			layout.addView(adView);
		}
		layout.initAnimation();
		layout.addAdView(adView, width, height);
	}
}
