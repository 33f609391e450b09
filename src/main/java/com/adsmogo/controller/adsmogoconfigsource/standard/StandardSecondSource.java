/*
 * Second standard link, reached after the server source passes on: offers useConfig the config
 * cached in AdsMogoConfigCenter.configCache under cacheKey(), and moves on to next.start() when
 * that returns false.
 */
package com.adsmogo.controller.adsmogoconfigsource.standard;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;

/**
 * Standard mode, second: the config loaded before in this process.
 */
public class StandardSecondSource extends ConfigSource {

	public StandardSecondSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void start() {
		if (!useConfig((AdsMogoConfigData) AdsMogoConfigCenter.configCache.get(cacheKey()))) {
			next.start();
		}
	}
}
