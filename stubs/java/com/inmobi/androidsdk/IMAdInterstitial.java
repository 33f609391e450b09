/* Stand-in for the InMobi SDK's interstitial: INIT, LOADING while a load is pending, READY once loaded (answered
   later on the main thread); show() puts the key in a full-screen dialog that the back key dismisses.
   Not the real SDK; only what InmobiSdkAdapter calls. */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

public class IMAdInterstitial {
	public enum State { INIT, LOADING, READY }

	private final Activity activity;
	private final String appId;
	private IMAdInterstitialListener listener;
	private State state = State.INIT;

	public IMAdInterstitial(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	public void setIMAdInterstitialListener(IMAdInterstitialListener listener) {
		this.listener = listener;
	}

	public State getState() {
		return state;
	}

	public void loadNewAd(IMAdRequest request) {
		state = State.LOADING;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(appId)) {
				state = State.INIT;
				if (listener != null) {
					listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.INVALID_REQUEST);
				}
				return;
			}
			state = State.READY;
			if (listener != null) {
				listener.onAdRequestLoaded(this);
			}
		});
	}

	public void show() {
		if (state != State.READY) {
			return;
		}
		state = State.INIT;
		Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView text = new TextView(activity);
		text.setText("InMobi interstitial " + appId);
		dialog.setContentView(text);
		dialog.setCancelable(true);
		dialog.setOnDismissListener(d -> {
			if (listener != null) {
				listener.onDismissAdScreen(this);
			}
		});
		dialog.show();
		if (listener != null) {
			listener.onShowAdScreen(this);
		}
	}
}
