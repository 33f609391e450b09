/*
 * Sets the view's isPaused, pageLoaded and loadAborted fields to false directly.
 */
package com.adsmogo.adview;

/**
 * 浏览器创建时复位状态标记，创建后不保存引用
 */
final class WebViewInit {

	WebViewInit(AdsMogoWebView view) {
		view.isPaused = false;
		view.pageLoaded = false;
		view.loadAborted = false;
	}
}
