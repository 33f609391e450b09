/*
 * Passes each progress report to the top bar and hides the bar at 100 or above. The next load's
 * first report below 100 makes it visible again.
 */
package com.adsmogo.adview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 加载时在顶部进度条显示进度，加载完隐藏
 */
final class WebChromeHandler extends WebChromeClient {
	private AdsMogoWebView view;

	WebChromeHandler(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public final void onProgressChanged(WebView webView, int newProgress) {
		view.toolbar.setProgress(newProgress);
		view.toolbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
