/*
 * Builds a config center from the app id, ad type, express mode, the device's lowercase country
 * code and a density-based image size class. It stores that center and the close button image on
 * the layout, then starts a ConfigSource for the layout. Both layout fields are set only once
 * run() has executed, so code that reads them must run after this task.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;
import com.adsmogo.util.AdsMogoScreenCalc;

/**
 * Fills the layout's config center and starts loading its config.
 */
final class AdLoadTask implements Runnable {
	private final AdsMogoLayout layout;
	private final Activity activity;
	private final String appId;
	private final int adType;
	private final boolean expressMode;

	AdLoadTask(AdsMogoLayout adsMogoLayout, AdsMogoLayout layout, Activity activity, String appId,
			int adType, boolean expressMode) {
		this.layout = layout;
		this.activity = activity;
		this.appId = appId;
		this.adType = adType;
		this.expressMode = expressMode;
	}

	@Override
	public final void run() {
		AdsMogoConfigCenter configCenter = new AdsMogoConfigCenter();
		configCenter.setAppid(appId);
		configCenter.setAdType(adType);
		configCenter.setExpressMode(expressMode);
		// The country comes from the resources' locale and is lowercased, so CN becomes cn.
		configCenter.setCountryCode(activity.getResources().getConfiguration().locale
				.getCountry().toLowerCase());
		// Icon and image sizes the custom ads ask for: 1 low, 2 medium, 3 high, 4 higher density.
		double density = AdsMogoScreenCalc.getDensity(activity);
		// The thresholds are inclusive: density 0.75 gives 1, 1.0 gives 2, 1.33 gives 3 and 2.0
		// gives 4.
		configCenter.setPngSize(density <= 0.75 ? 1 : density <= 1.0 ? 2 : density <= 1.5 ? 3 : 4);
		layout.configCenter = configCenter;
		layout.closeButtonDrawable = new BitmapDrawable(activity.getResources(), getClass()
				.getResourceAsStream("/com/adsmogo/assets/close_ad.png"));
		new ConfigSource(layout).start();
	}
}
