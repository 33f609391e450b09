/*
 * Handles touches on the browser's bottom toolbar buttons and acts on the touched view's id: 1
 * back, 2 forward, 3 reload, 4 share, 5 close, 6 stop loading. It consumes every event, so the
 * buttons' own click handling never runs.
 */
package com.adsmogo.adview;

import android.view.MotionEvent;
import android.view.View;

import com.adsmogo.util.L;

/**
 * 底部工具栏按钮：按下显示按下背景，抬起时执行对应操作
 */
final class ToolbarTouchListener implements View.OnTouchListener {
	private AdsMogoWebView view;

	ToolbarTouchListener(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackground(view.barBackgroundPressed);
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setBackground(view.barBackground);
			break;
		// Only ACTION_UP runs the action, after the normal background is restored; a cancelled
		// press only restores the background.
		case MotionEvent.ACTION_UP:
			v.setBackground(view.barBackground);
			doAction(v.getId());
			break;
		default:
			break;
		}
		return true;
	}

	private void doAction(int id) {
		switch (id) {
		case 1:
			view.webView.goBack();
			break;
		case 2:
			view.webView.goForward();
			break;
		case 3:
			view.webView.reload();
			break;
		case 4:
			AdsMogoWebView.shareLink(view);
			break;
		case 5:
			view.finish();
			break;
		case 6:
			view.webView.stopLoading();
			break;
		default:
			L.d("AdsMOGO SDK", "unknown toolbar button:" + id);
			break;
		}
	}
}
