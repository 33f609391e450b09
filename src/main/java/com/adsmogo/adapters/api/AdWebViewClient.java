/*
 * Watches the WebView of an html or gif custom ad. The first page finish or load error reports
 * success or failure to the adapter once. Every link the page tries to load is opened in an
 * external ACTION_VIEW activity and counted as a click.
 */
package com.adsmogo.adapters.api;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.util.L;

/**
 * html与gif广告: 页面加载完成后报告结果, 点击页面中的链接时打开并统计.
 */
final class AdWebViewClient extends WebViewClient {
	private PublicCustomAdapter adapter;
	/**
	 * 结果是否已报告
	 */
	private boolean reported;

	AdWebViewClient(PublicCustomAdapter customAdapter,
			PublicCustomAdapter targetAdapter) {
		adapter = targetAdapter;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The flag keeps the report to one call, because onPageFinished can fire again for later
		// loads or after an error has already reported failure.
		if (!reported) {
			reported = true;
			adapter.notifyAdResult(true, adapter.currentWebView,
					(int) adapter.adWidth, (int) adapter.adHeight);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		L.w("AdsMOGO SDK", "custom webview error:" + description);
		if (!reported) {
			reported = true;
			adapter.notifyAdResult(false, null, 0, 0);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			view.getContext().startActivity(intent);
			adapter.sendCountClick();
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "open custom link err:" + e);
		}
		return true;
	}
}
