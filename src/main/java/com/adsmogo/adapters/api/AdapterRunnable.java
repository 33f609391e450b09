package com.adsmogo.adapters.api;

/**
 * 适配器的线程类.
 */
final class AdapterRunnable implements Runnable {
	/**
	 * 适配器.
	 */
	private SXmXaXaXtXoAdapter adapter;
	/**
	 * 广告数据.
	 */
	private String adData;

	/**
	 * 线程构造方法.
	 * 
	 * @param apiAdapter
	 *            the api adapter
	 * @param targetAdapter
	 *            the adapter that handles the data
	 * @param jsonString
	 *            the json string
	 */
	public AdapterRunnable(SXmXaXaXtXoAdapter apiAdapter, SXmXaXaXtXoAdapter targetAdapter,
			String jsonString) {
		adapter = targetAdapter;
		adData = jsonString;
	}

	/**
	 * 线程类的执行方法.
	 */
	@Override
	public final void run() {
		adapter.handleAdData(adData);
	}
}
