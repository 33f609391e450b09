/* Stand-in for the Google ads SDK's banner view: a load shows the key and the request's gender and keywords as
   text, answered later on the main thread.
   Not the real SDK; only what GoogleAdMobAdsAdapter calls. */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
	private final String adUnitId;
	private AdListener listener;
	private boolean destroyed;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (destroyed) {
				return;
			}
			if (TextUtils.isEmpty(adUnitId)) {
				if (listener != null) {
					listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
				}
				return;
			}
			removeAllViews();
			TextView text = new TextView(getContext());
			text.setText("Google ad " + adUnitId + " " + request.gender + " " + request.keywords);
			addView(text);
			if (listener != null) {
				listener.onReceiveAd(this);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
	}
}
