/* Stand-in for the MdotM SDK's banner view: created, it loads for MdotMManager's publisher id and, later on the
   main thread, shows that id as text in its text colour. Not the real SDK; only what MdotMAdapter calls. */
package com.mdotm.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MdotMView extends FrameLayout {
	public interface MdotMActionListener {
		void adRequestCompletedSuccessfully(MdotMView view);

		void adRequestFailed(MdotMView view);
	}

	private MdotMActionListener listener;
	private int textColor = Color.BLACK;

	public MdotMView(Context context, MdotMActionListener listener) {
		super(context);
		this.listener = listener;
		final String publisherId = MdotMManager.publisherId;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (TextUtils.isEmpty(publisherId)) {
				if (this.listener != null) {
					this.listener.adRequestFailed(this);
				}
				return;
			}
			TextView text = new TextView(getContext());
			text.setText("MdotM ad " + publisherId);
			text.setTextColor(textColor);
			addView(text);
			if (this.listener != null) {
				this.listener.adRequestCompletedSuccessfully(this);
			}
		});
	}

	public void setListener(MdotMActionListener listener) {
		this.listener = listener;
	}

	public void setTextColor(int color) {
		textColor = color;
		if (getChildCount() > 0) {
			((TextView) getChildAt(0)).setTextColor(color);
		}
	}
}
