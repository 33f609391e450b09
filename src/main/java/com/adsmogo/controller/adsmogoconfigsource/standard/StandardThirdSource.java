package com.adsmogo.controller.adsmogoconfigsource.standard;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;

/**
 * Standard mode, third: the kept copy of the config.
 */
public class StandardThirdSource extends ConfigSource {

	public StandardThirdSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void start() {
		if (!useConfig(keptConfig())) {
			next.start();
		}
	}
}
