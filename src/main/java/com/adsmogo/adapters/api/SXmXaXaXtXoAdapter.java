/*
 * Fetches one ad from the type 33 web API and shows it as a 320x50 HTML banner. handle() queues
 * RequestTask on the layout's scheduler. The task does the GET and posts the JSON to the layout's
 * handler in an AdapterRunnable. handleAdData builds an image or text page in a new WebView and
 * reports success with the size in screen pixels, or reports failure through fail(). The core
 * listener is cleared before each report, so the core hears at most one result from this adapter,
 * and finish() clears it so a late answer reports nothing.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Web API adapter of ad type 33. A GET of {@code AD_SERVER?key=<ration key>&size=320x50} answers
 * {@code {"type":"img"|"txt","img":"<image url>","txt":"<text>","link":"<click url>"}};
 * "img" needs img and "txt" needs txt, anything else is no ad. The banner's page has no links:
 * click() opens link.
 */
public class SXmXaXaXtXoAdapter extends AdsMogoAdapter {
	static final String AD_SERVER = "http://api.ads33.test/ad";
	/**
	 * Prefixed to every banner body: it declares UTF-8 and zeroes all padding and margin so the
	 * 320x50 content starts at the view's corner.
	 */
	private static final String PAGE_HEAD = "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;}</style>";
	private WebView webView;
	private String link;

	static {
		L.v("AdsMOGO SDK", "type 33 API Loaded, Version:" + 100);
		// 10033 is 10000 + type 33, the key the factory checks before building this adapter;
		// without this entry createAdapter returns null for type 33.
		AdsMogoAdapterFactory.getLoadedMap().put(10033, true);
	}

	public SXmXaXaXtXoAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		AdsMogoLayout layout = adMogoLayoutReference.get();
		if (layout == null) {
			return;
		}
		// When schedule returns true, the core is told the request failed.
		if (layout.scheduler.schedule(new RequestTask(), 0, TimeUnit.SECONDS)) {
			fail();
		}
	}

	private class RequestTask implements Runnable {
		@Override
		public void run() {
			AdsMogoLayout layout = adMogoLayoutReference.get();
			if (layout == null) {
				return;
			}
			// The ration key is URL-encoded so characters such as & or = in it cannot split the
			// query string.
			String key = AXdXCXhXiXnXaApiAdapter.urlEncode(getRation().key);
			String json = new AdsMogoNetWorkHelper().getContentByGetType(AD_SERVER + "?key=" + key
					+ "&size=320x50");
			SXmXaXaXtXoAdapter adapter = SXmXaXaXtXoAdapter.this;
			layout.handler.post(new AdapterRunnable(adapter, adapter, json));
		}
	}

	/**
	 * Returns without reporting anything when the layout or its activity is gone or the activity
	 * is finishing.
	 */
	final void handleAdData(String json) {
		AdsMogoLayout layout = adMogoLayoutReference.get();
		Activity activity = layout == null ? null : layout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String body = null;
		try {
			// Malformed or missing JSON throws here and is caught below, which leaves body null so
			// the request ends in fail().
			JSONObject ad = new JSONObject(json);
			String type = ad.optString("type");
			String img = ad.optString("img");
			String txt = ad.optString("txt");
			// link is kept even when no body gets built; click() opens it only when it is
			// non-empty.
			link = ad.optString("link");
			// Example: {"type":"img","img":"a.png"} gives an img body; {"type":"img","txt":"hi"}
			// gives none because img is empty, so it fails.
			if (type.equals("img") && !TextUtils.isEmpty(img)) {
				// The image URL and the text are HTML-escaped so quotes or angle brackets in the
				// answer cannot break out of the src attribute or the paragraph.
				body = String.format("<img width='320' height='50' src='%s'></img>",
						TextUtils.htmlEncode(img));
			} else if (type.equals("txt") && !TextUtils.isEmpty(txt)) {
				body = String.format("<div style='width:320px;height:50px;'><p style='line-height:50px;text-align:center'>%s</p></div>",
						TextUtils.htmlEncode(txt));
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "type 33 ad data err:" + e);
		}
		if (body == null) {
			fail();
			return;
		}
		// The 320x50 page size is converted with this density before it is reported to the core.
		double density = AdsMogoScreenCalc.getDensity(activity);
		webView = new WebView(activity);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.loadDataWithBaseURL(null, PAGE_HEAD + body, "text/html", "UTF-8", null);
		// The listener is read and then cleared before the call, so any later report from this
		// adapter finds null and is dropped.
		AdsMogoCoreListener listener = adsMogoCoreListener;
		adsMogoCoreListener = null;
		if (listener != null) {
			listener.requestAdSuccess(webView, 33,
					AdsMogoScreenCalc.convertToScreenPixels(320, density),
					AdsMogoScreenCalc.convertToScreenPixels(50, density));
		}
	}

	private void fail() {
		AdsMogoCoreListener listener = adsMogoCoreListener;
		adsMogoCoreListener = null;
		if (listener != null) {
			listener.requestAdFail(null);
		}
	}

	/**
	 * Opens link in an external activity when both the activity and link exist; the ration is
	 * returned in every case, so the caller counts the click even when nothing opened.
	 */
	@Override
	public Ration click() {
		AdsMogoLayout layout = adMogoLayoutReference.get();
		Activity activity = layout == null ? null : layout.activityReference.get();
		if (activity != null && !TextUtils.isEmpty(link)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		}
		return getRation();
	}

	/**
	 * With the listener gone, an answer that arrives after the next adapter starts reaches neither
	 * the success path nor the failure path.
	 */
	@Override
	public void finish() {
		adsMogoCoreListener = null;
	}

	/**
	 * Stops the base request timer, then drops this adapter's reference to the banner WebView.
	 */
	@Override
	public void clearCache() {
		super.clearCache();
		webView = null;
	}
}
