/*
 * Finishes the browser activity unless it is already finishing, so a second post does not call
 * finish() again.
 */
package com.adsmogo.adview;

/**
 * 关闭浏览器（电话、市场链接交出后使用）
 */
final class FinishTask implements Runnable {
	private AdsMogoWebView view;

	FinishTask(AdsMogoWebView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		if (!view.isFinishing())
			view.finish();
	}
}
