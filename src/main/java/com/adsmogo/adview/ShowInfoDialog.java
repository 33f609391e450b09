/*
 * Builds and shows an app information dialog for a download ad, then loads its screenshots in the
 * background. show() lays out a white vertical panel: a row with the icon, bold name and close
 * image, then the description, a horizontally scrolling strip of screenshot slots, and a
 * full-width download button labelled by the layout's country code. The screenshots are fetched
 * one by one on a new thread, and each is posted to the layout's handler to be set on its slot.
 * closeDialog() is reached from the download button, and the close image's touch listener is given
 * this dialog.
 */
package com.adsmogo.adview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adsmogo.adapters.api.PublicCustomAdapter;
import com.adsmogo.util.AdsMogoUtilTool;

import java.util.List;

/**
 * 下载类广告的应用信息框: 图标, 名称, 介绍, 截图与下载按钮.
 */
public class ShowInfoDialog {
	private final int type;
	private final String cid;
	private final AdsMogoLayout layout;
	private final Context context;
	private final Drawable icon;
	private final String name;
	private final String description;
	private final List<String> imageUrls;
	private final String link;
	private final boolean landscape;
	private final PublicCustomAdapter adapter;
	/**
	 * Set only in show(), so closeDialog() must not run before show().
	 */
	private Dialog dialog;

	public ShowInfoDialog(int type, String cid, AdsMogoLayout layout,
			Context context, Drawable icon, String name, String description,
			List<String> imageUrls, String link, boolean landscape,
			PublicCustomAdapter adapter) {
		this.type = type;
		this.cid = cid;
		this.layout = layout;
		this.context = context;
		this.icon = icon;
		this.name = name;
		this.description = description;
		this.imageUrls = imageUrls;
		this.link = link;
		this.landscape = landscape;
		this.adapter = adapter;
	}

	public void show() {
		float density = context.getResources().getDisplayMetrics().density;
		// Every size is a dp value scaled by density: at density 2.0 the margin is 16 px and the
		// icon is 96 px.
		int margin = (int) (8 * density);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(margin, margin, margin, margin);
		content.setBackgroundColor(Color.WHITE);

		// 图标, 名称与关闭按钮
		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		int iconSize = (int) (48 * density);
		top.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));
		TextView nameView = new TextView(context);
		nameView.setText(name);
		nameView.setTextColor(Color.BLACK);
		nameView.setTextSize(18);
		nameView.setTypeface(Typeface.DEFAULT_BOLD);
		nameView.setPadding(margin, 0, margin, 0);
		// Width 0 with weight 1 lets the name take the row's leftover space, which pushes the
		// close image to the right edge.
		top.addView(nameView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		ImageView close = new ImageView(context);
		close.setImageDrawable(new BitmapDrawable(context.getResources(),
				getClass().getResourceAsStream("/com/adsmogo/assets/close_ad.png")));
		// 可点击才能收到ACTION_UP
		close.setClickable(true);
		close.setOnTouchListener(new CloseDialogTouchListener(this));
		top.addView(close);
		content.addView(top);

		TextView desView = new TextView(context);
		desView.setText(description);
		desView.setTextColor(Color.DKGRAY);
		desView.setPadding(0, margin, 0, margin);
		content.addView(desView);

		// 截图, 横屏时矮一些
		LinearLayout images = new LinearLayout(context);
		// At density 2.0 a screenshot is 208 px high in landscape and 312 px in portrait;
		// adjustViewBounds makes its width follow the image.
		int imageHeight = (int) ((landscape ? 104 : 156) * density);
		// A null URL list gives no slots, so the strip stays empty and the loader thread does
		// nothing.
		final ImageView[] imageViews = new ImageView[imageUrls == null ? 0
				: imageUrls.size()];
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i] = new ImageView(context);
			imageViews[i].setAdjustViewBounds(true);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, imageHeight);
			params.rightMargin = margin;
			images.addView(imageViews[i], params);
		}
		HorizontalScrollView scroll = new HorizontalScrollView(context);
		scroll.addView(images);
		content.addView(scroll);

		Button download = new Button(context);
		// The config center must already be set on the layout; cn in any letter case gives the
		// Chinese label, and any other code gives the English one.
		download.setText(layout.configCenter.getCountryCode()
				.equalsIgnoreCase("cn") ? "下载" : "Download");
		download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The steps match the download prompt's confirm button except that no count
				// service starts; the dialog closes after the click is counted.
				AdsMogoUtilTool.downloadAPK(type, cid, link, name, context);
				adapter.sendCountClick();
				adapter.checkAppRepeated();
				closeDialog();
			}
		});
		content.addView(download, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		dialog.show();

		// The slots exist before the dialog shows, so this thread only fills them. A fetch that
		// returns null leaves its slot blank, and the loop goes on to the next URL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < imageViews.length; i++) {
					final ImageView view = imageViews[i];
					final Drawable image = PublicCustomAdapter.fetchImage(imageUrls.get(i));
					if (image != null) {
						layout.handler.post(new Runnable() {
							@Override
							public void run() {
								view.setImageDrawable(image);
							}
						});
					}
				}
			}
		}).start();
	}

	/** 关闭信息框 */
	void closeDialog() {
		// Dismisses the dialog first, then notifies the layout, so the layout's close-dialog
		// handling runs after the dialog is gone.
		dialog.dismiss();
		layout.notifyCloseDialog();
	}
}
