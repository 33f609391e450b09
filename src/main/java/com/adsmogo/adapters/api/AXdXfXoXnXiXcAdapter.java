/*
 * Fetches ready-made ad HTML with a single GET and shows it in a transparent WebView, reporting
 * the outcome once to the core listener. handle() resolves the layout, reads the density and the
 * encoded user agent, fixes a 320x50 banner size and schedules AdfonicRequestTask. That task posts
 * the reply to the layout's handler, where showAdHtml wraps and displays it, and taps inside the
 * page open outside the app.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class AXdXfXoXnXiXcAdapter extends AdsMogoAdapter {
	static final String AD_SERVER = "http://api.adfonic.test/ad";
	AdsMogoLayout layout;
	private int width;
	private int height;
	private double density;
	String userAgent = "";
	private WebView webView;
	private WebView htmlView;
	static {
		L.v("Adfonic API Loaded", "Version:" + 100);
		AdsMogoAdapterFactory.getLoadedMap().put(
				10070, true);
	}

	public AXdXfXoXnXiXcAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		layout = adMogoLayoutReference.get();
		if (layout == null || layout.configCenter == null) {
			return;
		}
		Activity activity = this.layout.activityReference.get();
		if (activity != null) {
			density = AdsMogoScreenCalc.getDensity(activity);
			webView = new WebView(activity);
			// The user agent is URL-encoded once here, so the request task appends it as it is;
			// without an activity it stays empty and density stays 0.
			userAgent = encodeUrl(webView.getSettings().getUserAgentString());
		}
		height = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		width = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		if (layout.scheduler.schedule(new AdfonicRequestTask(), 0, TimeUnit.SECONDS)) {
			notifyAdResult(false, null);
		}
	}

	private class AdfonicRequestTask implements Runnable {
		@Override
		public void run() {
			// The key is encoded for the query, so a key of a b is sent as key=a+b, followed by
			// the fixed size 320x50 and the ua value.
			final String html = new AdsMogoNetWorkHelper().getContentByGetType(AD_SERVER + "?key="
					+ encodeUrl(getRation().key) + "&size=320x50&ua=" + userAgent);
			// An empty or missing body counts as no ad.
			if (TextUtils.isEmpty(html)) {
				notifyAdResult(false, null);
				return;
			}
			// The WebView is built on layout.handler's thread instead of this scheduler thread.
			layout.handler.post(new Runnable() {
				@Override
				public void run() {
					showAdHtml(html);
				}
			});
		}
	}

	/**
	 * Reports at most once per listener: the listener is cleared after its first callback, and
	 * nothing is reported once the activity is gone or finishing.
	 */
	final void notifyAdResult(boolean hasAd, ViewGroup viewGroup) {
		final AdsMogoLayout layout = this.adMogoLayoutReference.get();
		if (layout == null) {
			return;
		}
		final Activity activity = layout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!hasAd) {
				adsMogoCoreListener.requestAdFail(viewGroup);
			} else {
				adsMogoCoreListener.requestAdSuccess(viewGroup,
						70, this.width,
						this.height);
			}
			this.adsMogoCoreListener = null;
		}
	}

	/**
	 * Returns the input unchanged if the charset is rejected.
	 */
	private static String encodeUrl(String string) {
		String url = string;
		try {
			url = URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return url;
	}

	public final void showAdHtml(String adHtml) {
		if (TextUtils.isEmpty(adHtml)) {
			return;
		}
		if (layout == null) {
			return;
		}
		Activity activity = layout.activityReference.get();
		if (activity == null) {
			return;
		}
		// The prefix declares UTF-8 and strips every element's padding and margin before the
		// server's HTML.
		adHtml = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>"
				+ adHtml;
		htmlView = new WebView(activity);
		htmlView.setBackgroundColor(Color.TRANSPARENT);
		htmlView.setWebViewClient(new AdfonicWebViewClient());
		htmlView.getSettings().setJavaScriptEnabled(true);
		htmlView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8", null);
		htmlView.getSettings().setDefaultTextEncodingName("UTF-8");
		htmlView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Success always passes the view itself, because this adapter has no full-screen branch.
		notifyAdResult(true, htmlView);
	}

	@Override
	public void finish() {

	}

	private class AdfonicWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlClicked) {
			L.d("AdsMOGO SDK", "Adfonic webView urlClicked:=" + urlClicked);
			notifyAdResult(true, null);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(urlClicked));
			layout.activityReference.get().startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			htmlView.invalidate();
		}

	}

	@Override
	public Ration click() {
		return getRation();
	}

}
