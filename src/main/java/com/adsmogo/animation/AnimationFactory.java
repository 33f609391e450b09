package com.adsmogo.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Makes the animation that shows a new ad.
 */
public class AnimationFactory {

	/**
	 * @param index   the config's transition: 0 none, 1 fade in, 2 zoom in, 3 from the right,
	 *                4 from the left, 5 from the top, 6 from the bottom, 7 turn in
	 * @param density the screen density, for the slides' distance
	 */
	public Animation createAnimation(int index, double density) {
		float width = (float) (320 * density);
		float height = (float) (50 * density);
		Animation animation;
		switch (index) {
		case 1:
			animation = new AlphaAnimation(0f, 1f);
			break;
		case 2:
			animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		case 3:
			animation = new TranslateAnimation(width, 0f, 0f, 0f);
			break;
		case 4:
			animation = new TranslateAnimation(-width, 0f, 0f, 0f);
			break;
		case 5:
			animation = new TranslateAnimation(0f, 0f, -height, 0f);
			break;
		case 6:
			animation = new TranslateAnimation(0f, 0f, height, 0f);
			break;
		case 7:
			animation = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			break;
		default:
			animation = new AlphaAnimation(1f, 1f);
			animation.setDuration(0);
			return animation;
		}
		animation.setDuration(700);
		return animation;
	}
}
