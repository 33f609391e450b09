package com.adsmogo.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and density helpers.
 */
public final class AdsMogoScreenCalc {

	private AdsMogoScreenCalc() {
	}

	public static double getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * @return dp scaled by the density, rounded
	 */
	public static int convertToScreenPixels(int dp, double density) {
		return (int) (dp * density + 0.5);
	}

	/**
	 * @return the screen's width and height in pixels
	 */
	public static int[] getWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
