/* Stand-in for the Greystripe SDK's banner view: refuses an empty key, and a refresh shows the key as text,
   answered later on the main thread. Not the real SDK; only what GreystripeAdapter calls. */
package com.greystripe.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GSMobileBannerAdView extends FrameLayout implements GSAd {
	private final String appId;
	private final List<GSAdListener> listeners = new ArrayList<>();

	public GSMobileBannerAdView(Context context, String appId) {
		super(context);
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("no Greystripe app id");
		}
		this.appId = appId;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void refresh() {
		new Handler(Looper.getMainLooper()).post(() -> {
			removeAllViews();
			TextView text = new TextView(getContext());
			text.setText("Greystripe ad " + appId);
			addView(text);
			for (GSAdListener listener : new ArrayList<>(listeners)) {
				listener.onFetchedAd(this);
			}
		});
	}
}
