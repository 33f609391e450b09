/*
 * Runs on the layout's scheduler after ConfigSource.jump. It builds a chain of three sources
 * linked through next, ending with OfflineConfigSource, and picks express or standard sources by
 * the config center's express mode. The chain is stored in the fields of the source that scheduled
 * the task, and then the head is started. Once that call returns, a non-empty config list in the
 * layout leads to onInfoFinished and to a ConfigDisplayTask posted on the layout's handler.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.controller.adsmogoconfigsource.express.ExpressHeadSource;
import com.adsmogo.controller.adsmogoconfigsource.express.ExpressSecondSource;
import com.adsmogo.controller.adsmogoconfigsource.express.ExpressThirdSource;
import com.adsmogo.controller.adsmogoconfigsource.standard.StandardHeadSource;
import com.adsmogo.controller.adsmogoconfigsource.standard.StandardSecondSource;
import com.adsmogo.controller.adsmogoconfigsource.standard.StandardThirdSource;
import com.adsmogo.util.L;

final class RefreshConfigTask implements Runnable {
	/**
	 * This is the source that scheduled the task. Its layout is read, and its chain fields are
	 * filled in here.
	 */
	final ConfigSource source;

	RefreshConfigTask(ConfigSource source) {
		this.source = source;
	}

	@Override
	public final void run() {
		if (source.layout != null) {
			if(source.layout.configCenter.isExpressMode()){
				//Open express mode
				L.i("AdsMOGO SDK", "ad is expressModel");
				source.expressHead = new ExpressHeadSource(source.layout);
				source.expressSecond = new ExpressSecondSource(source.layout);
				source.expressThird = new ExpressThirdSource(source.layout);
				source.offlineSource = new OfflineConfigSource(source.layout);
				source.expressHead.next = source.expressSecond;
				source.expressSecond.next = source.expressThird;
				// The offline asset is the last link, after the three remote sources.
				source.expressThird.next = source.offlineSource;
				source.expressHead.start();
			}else{
				//Not open express mode
				L.i("AdsMOGO SDK", "ad not is expressModel");
				source.standardHead = new StandardHeadSource(source.layout);
				source.standardSecond = new StandardSecondSource(source.layout);
				source.standardThird = new StandardThirdSource(source.layout);
				source.offlineSource = new OfflineConfigSource(source.layout);
				source.standardHead.next = source.standardSecond;
				source.standardSecond.next = source.standardThird;
				source.standardThird.next = source.offlineSource;
				source.standardHead.start();
			}
			L.i("AdsMOGO SDK", "get config ok");
			/** Config data size */
			L.i("AdsMOGO SDK", "configList size:"
					+ source.layout.configCenter.adsMogoConfigDataList.size());
			// The list holds every config added through useConfig by any source in the chain, so
			// an empty list means no config was loaded and the display is skipped.
			if (source.layout.configCenter.adsMogoConfigDataList.size() > 0) {
				source.layout.onInfoFinished();
				// Any exception from posting is only printed, after onInfoFinished has already
				// run.
				try {
					source.layout.handler
							.post(new ConfigDisplayTask(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			L.e("AdsMOGO SDK",
					"AdsMogoConfigSource refreshConfig adsMogoLayout is null");
		}
	}
}
