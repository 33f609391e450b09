/*
 * Only onAnimationEnd acts: it logs at debug level that an ad view was shown in the layout. Start
 * and repeat are ignored, and no layout state changes.
 */
package com.adsmogo.adview;

import android.view.animation.Animation;

import com.adsmogo.util.L;

/**
 * Listens to the animation that shows a new ad.
 */
final class AnimationEndListener implements Animation.AnimationListener {
	private final AdsMogoLayout layout;

	AnimationEndListener(AdsMogoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		L.d("AdsMOGO SDK", "ad view shown in " + layout);
	}
}
