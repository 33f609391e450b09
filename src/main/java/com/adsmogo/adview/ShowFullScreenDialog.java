/*
 * Wraps the given ad view in a fullscreen, title-less black dialog. The ad fills a RelativeLayout,
 * and the close image from the bundled asset sits over its top-right corner. Tapping the image
 * dismisses the dialog; the back key does so only when cancelable is true.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows a full screen ad in a dialog with a close control at the top right.
 */
public class ShowFullScreenDialog {
	private final Activity activity;

	public ShowFullScreenDialog(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param cancelable whether the back key closes the dialog too
	 */
	public void showFullAdDialog(View adView, boolean cancelable) {
		final Dialog dialog = new Dialog(activity,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		RelativeLayout content = new RelativeLayout(activity);
		// The ad is added first, so the close image added later is drawn above it. adView must not
		// already have a parent, or addView throws.
		content.addView(adView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ImageView close = new ImageView(activity);
		close.setImageDrawable(new BitmapDrawable(activity.getResources(),
				getClass().getResourceAsStream("/com/adsmogo/assets/close_ad.png")));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		content.addView(close, closeParams);
		dialog.setContentView(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
}
