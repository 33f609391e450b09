/*
 * Closes the given ShowInfoDialog when a touch is released on its view; returning false leaves the
 * touch unconsumed.
 */
package com.adsmogo.adview;

import android.view.MotionEvent;
import android.view.View;

final class CloseDialogTouchListener implements View.OnTouchListener {
	private ShowInfoDialog dialog;

	CloseDialogTouchListener(ShowInfoDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			dialog.closeDialog();
		return false;
	}
}
