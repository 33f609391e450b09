/*
 * Fetches the custom ad for the ration's key and type into the adapter's customAd, then posts
 * showAd() to the layout's handler. If the layout has been collected, the ad is stored but never
 * shown.
 */
package com.adsmogo.adapters.api;

import com.adsmogo.adview.AdsMogoLayout;

/**
 * 请求自定义广告的线程类, 取得后在布局的handler上显示.
 */
final class AdRequestTask implements Runnable {
	/**
	 * 适配器.
	 */
	private PublicCustomAdapter adapter;

	AdRequestTask(PublicCustomAdapter customAdapter,
			PublicCustomAdapter targetAdapter) {
		adapter = targetAdapter;
	}

	@Override
	public final void run() {
		adapter.customAd = adapter.fetchCustom(adapter.getRation().key,
				adapter.getRation().type);
		AdsMogoLayout layout = adapter.adMogoLayoutReference.get();
		if (layout != null) {
			layout.handler.post(new Runnable() {
				@Override
				public void run() {
					adapter.showAd();
				}
			});
		}
	}
}
