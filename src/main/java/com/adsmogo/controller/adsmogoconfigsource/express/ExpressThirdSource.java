/*
 * Third express link: fetches the config through a ConfigCallService given an empty timestamp and
 * offers it to useConfig, moving on to next.start() when that returns false.
 */
package com.adsmogo.controller.adsmogoconfigsource.express;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.ConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;

/**
 * Express mode, third: the config server.
 */
public class ExpressThirdSource extends ConfigSource {

	public ExpressThirdSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void start() {
		if (!useConfig(new ConfigCallService(layout, "").fetchConfig())) {
			next.start();
		}
	}
}
