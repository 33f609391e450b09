/* Stand-in for the InMobi SDK's banner view: a load shows the key as text, answered later on the main thread.
   Not the real SDK; only what InmobiSdkAdapter calls. */
package com.inmobi.androidsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IMAdView extends FrameLayout {
	private final String appId;
	private IMAdRequest request;
	private IMAdListener listener;

	public IMAdView(Activity activity, int adUnit, String appId) {
		super(activity);
		this.appId = appId;
	}

	public void setIMAdRequest(IMAdRequest request) {
		this.request = request;
	}

	public void setIMAdListener(IMAdListener listener) {
		this.listener = listener;
	}

	public void loadNewAd(IMAdRequest request) {
		this.request = request;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(appId)) {
				if (listener != null) {
					listener.onAdRequestFailed(this, IMAdRequest.ErrorCode.INVALID_REQUEST);
				}
				return;
			}
			removeAllViews();
			TextView text = new TextView(getContext());
			text.setText("InMobi ad " + appId + (request != null && request.testMode ? " (test)" : ""));
			addView(text);
			if (listener != null) {
				listener.onAdRequestCompleted(this);
			}
		});
	}
}
