package com.adsmogo.controller.adsmogoconfigsource.express;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;

/**
 * Express mode, second: the kept copy of the config.
 */
public class ExpressSecondSource extends ConfigSource {

	public ExpressSecondSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void start() {
		if (!useConfig(keptConfig())) {
			next.start();
		}
	}
}
