/*
 * Page scripts call these methods off the UI thread, so each one hands its work to the browser
 * activity through runOnUiThread before closing or sharing.
 */
package com.adsmogo.adview;

import android.webkit.JavascriptInterface;

/**
 * 提供给页面的接口 (local_obj)：关闭浏览器、分享链接
 */
final class JavascriptBridge {
	private AdsMogoWebView view;

	JavascriptBridge(AdsMogoWebView view) {
		this.view = view;
	}

	/**
	 * 关闭浏览器
	 */
	@JavascriptInterface
	public void close() {
		view.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.finish();
			}
		});
	}

	/**
	 * 分享当前链接
	 */
	@JavascriptInterface
	public void share() {
		view.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AdsMogoWebView.shareLink(view);
			}
		});
	}
}
