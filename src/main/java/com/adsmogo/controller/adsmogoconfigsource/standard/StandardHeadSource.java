/*
 * First standard link: asks the config server through ConfigCallService, passing the kept copy's
 * timestamp, and offers the answer to useConfig; next.start() runs only when useConfig returns
 * false.
 */
package com.adsmogo.controller.adsmogoconfigsource.standard;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.ConfigCallService;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;

/**
 * Standard mode, first: the config server, told the kept copy's timestamp.
 */
public class StandardHeadSource extends ConfigSource {

	public StandardHeadSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	@Override
	public void start() {
		AdsMogoConfigData kept = keptConfig();
		// With no kept copy the timestamp is empty.
		String timestamp = kept == null ? "" : kept.getTimestamp();
		if (!useConfig(new ConfigCallService(layout, timestamp).fetchConfig())) {
			next.start();
		}
	}
}
