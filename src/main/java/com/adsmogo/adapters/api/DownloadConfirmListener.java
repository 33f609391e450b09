/*
 * Downloads the custom ad's app using its cid, link and name, then counts the click. It then
 * starts the count service for the ration type and checks whether the app is repeated.
 */
package com.adsmogo.adapters.api;

import android.content.Context;
import android.content.DialogInterface;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.util.AdsMogoUtilTool;

/**
 * 下载提示框的确认按钮: 与直接下载相同.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	private PublicCustomAdapter adapter;
	private Context activity;
	private AdsMogoLayout layout;

	DownloadConfirmListener(PublicCustomAdapter adapter, Context activity,
			AdsMogoLayout layout) {
		this.adapter = adapter;
		this.activity = activity;
		this.layout = layout;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// customAd must already be set when the prompt is confirmed, since its fields are read
		// here.
		AdsMogoUtilTool.downloadAPK(adapter.getRation().type,
				adapter.customAd.cid, adapter.customAd.link,
				adapter.customAd.appName, activity);
		adapter.sendCountClick();
		adapter.startCountService(layout, adapter.getRation().type);
		adapter.checkAppRepeated();
	}
}
