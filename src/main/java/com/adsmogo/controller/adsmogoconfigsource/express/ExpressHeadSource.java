/*
 * First link of the express chain: offers useConfig the config held in
 * AdsMogoConfigCenter.configCache under cacheKey(), and passes control to next.start() only when
 * useConfig returns false.
 */
package com.adsmogo.controller.adsmogoconfigsource.express;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;

/**
 * Express mode, first: the config loaded before in this process.
 */
public class ExpressHeadSource extends ConfigSource {

	public ExpressHeadSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void start() {
		if (!useConfig((AdsMogoConfigData) AdsMogoConfigCenter.configCache.get(cacheKey()))) {
			next.start();
		}
	}
}
