/*
 * Dismisses the prompt only: no download starts and no click is counted.
 */
package com.adsmogo.adapters.api;

import android.content.DialogInterface;

/**
 * 下载提示框的取消按钮.
 */
final class DownloadCancelListener implements DialogInterface.OnClickListener {
	DownloadCancelListener(PublicCustomAdapter adapter) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
