/* Stand-in for the Google ads SDK's interstitial: a load answers later on the main thread, show() puts the key
   in a full-screen dialog that the back key dismisses. Not the real SDK; only what GoogleAdMobAdsAdapter calls. */
package com.google.ads.doubleclick;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

public class DfpInterstitialAd implements Ad {
	private final Activity activity;
	private final String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public DfpInterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(() -> {
			loaded = !TextUtils.isEmpty(adUnitId);
			if (listener == null) {
				return;
			}
			if (loaded) {
				listener.onReceiveAd(this);
			} else {
				listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.INVALID_REQUEST);
			}
		});
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(activity);
		text.setText("Google interstitial " + adUnitId);
		dialog.setContentView(text);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onDismissScreen(this);
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onPresentScreen(this);
		}
	}
}
