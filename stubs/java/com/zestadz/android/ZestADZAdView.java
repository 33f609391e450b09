/* Stand-in for the ZestADZ SDK's banner view: displayAd() shows AdManager's client id as text, answered later
   on the main thread. Not the real SDK; only what ZestAdzAdapter calls. */
package com.zestadz.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ZestADZAdView extends FrameLayout {
	public interface ZestADZListener {
		void AdReturned(ZestADZAdView view);

		void AdFailed(ZestADZAdView view);
	}

	private ZestADZListener listener;

	public ZestADZAdView(Context context) {
		super(context);
	}

	public void setListener(ZestADZListener listener) {
		this.listener = listener;
	}

	public void displayAd() {
		final String clientId = AdManager.adClientId;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(clientId)) {
				if (listener != null) {
					listener.AdFailed(this);
				}
				return;
			}
			removeAllViews();
			TextView text = new TextView(getContext());
			text.setText("ZestADZ ad " + clientId);
			addView(text);
			if (listener != null) {
				listener.AdReturned(this);
			}
		});
	}
}
