/* Stand-in for the Greystripe SDK's full-screen ad: refuses an empty key, a fetch answers later on the main
   thread, display() puts the key in a full-screen dialog that the back key dismisses.
   Not the real SDK; only what GreystripeAdapter calls. */
package com.greystripe.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class GSFullscreenAd implements GSAd {
	private final Activity activity;
	private final String appId;
	private final List<GSAdListener> listeners = new ArrayList<>();
	private boolean ready;

	public GSFullscreenAd(Activity activity, String appId) {
		if (TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("no Greystripe app id");
		}
		this.activity = activity;
		this.appId = appId;
	}

	public void addListener(GSAdListener listener) {
		listeners.add(listener);
	}

	public void fetch() {
		new Handler(Looper.getMainLooper()).post(() -> {
			ready = true;
			for (GSAdListener listener : new ArrayList<>(listeners)) {
				listener.onFetchedAd(this);
			}
		});
	}

	public boolean isAdReady() {
		return ready;
	}

	public void display() {
		if (!ready) {
			return;
		}
		ready = false;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(activity);
		text.setText("Greystripe full-screen ad " + appId);
		dialog.setContentView(text);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(d -> {
			for (GSAdListener listener : new ArrayList<>(listeners)) {
				listener.onAdDismissal(this);
			}
		});
		dialog.show();
	}
}
