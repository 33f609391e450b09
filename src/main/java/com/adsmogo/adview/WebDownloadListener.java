/*
 * Opens the download URL with an ACTION_VIEW intent from the browser activity and ignores the
 * other arguments. If starting the activity fails, the error is only logged.
 */
package com.adsmogo.adview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.adsmogo.util.L;

/**
 * 页面发起的下载交给系统处理
 */
final class WebDownloadListener implements DownloadListener {
	private AdsMogoWebView view;

	WebDownloadListener(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			view.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "download err:" + e);
		}
	}
}
