/*
 * Handles page events of the in-app browser. A link for which openLink does not return -1 is not
 * loaded, and the browser finishes. Each page start shows the loading state, each finish shows the
 * finished state and marks the page loaded, and an error marks the load aborted. The adapter's
 * onPageComplete runs for the first finished page only.
 */
package com.adsmogo.adview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.util.L;

/**
 * 浏览器页面事件：电话、市场链接交给系统，更新工具栏和加载状态
 */
final class WebViewHandler extends WebViewClient {
	private AdsMogoWebView view;
	private boolean completeReported = false;

	WebViewHandler(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	@SuppressWarnings("deprecation")
	public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
		// A result of -1 from openLink leaves the URL for the WebView to load itself.
		if (url != null && view.openLink(url) != -1) {
			view.finish();
			return true;
		}
		return false;
	}

	@Override
	public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
		AdsMogoWebView.showLoading(view);
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		AdsMogoWebView.showLoadFinished(view);
		AdsMogoWebView.setPageLoaded(view, true);
		if (!completeReported) {
			completeReported = true;
			if (AdsMogoWebView.adapter != null) {
				AdsMogoWebView.adapter.onPageComplete();
			}
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	public final void onReceivedError(WebView webView, int errorCode,
			String description, String failingUrl) {
		L.w("AdsMOGO SDK", "webview load err:" + errorCode + " " + description);
		AdsMogoWebView.setLoadAborted(view, true);
	}
}
