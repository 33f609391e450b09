/*
 * Full-screen in-app browser for ad links. onCreate builds a web view above a five-button bottom
 * bar, with a thin toolbar overlaid at the top and hidden at first, then reads the "link" extra.
 * Phone and market links go to the system and the activity finishes; other links load with
 * JavaScript and a "local_obj" bridge. The static package-level helpers let other classes toggle
 * load state and swap the toolbar button icons, ids and touch listeners. onDestroy removes the
 * pending finish task from both handlers and destroys the web view.
 */
package com.adsmogo.adview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.util.List;

public class AdsMogoWebView extends Activity {
	@Override
	protected void onDestroy() {
		// finishRunnable may have been posted on either handler, so it is removed from both before
		// teardown.
		cleanupHandler.removeCallbacks(finishRunnable);
		handler.removeCallbacks(finishRunnable);

		if (this.webView != null) {
			webView.stopLoading();
			// Loading is stopped before destroy so no callbacks run on a destroyed web view.
			webView.destroy();
		}

		super.onDestroy();

	}

	public static AdsMogoAdapter adapter;

	/**
	 * Set true by showLoading and false by showLoadFinished.
	 */
	boolean isPaused = false;
	boolean pageLoaded = false;
	WebView webView;

	BitmapDrawable barBackground;
	BitmapDrawable barBackgroundPressed;
	WebToolbar toolbar;

	Handler handler = new Handler();
	Handler cleanupHandler = new Handler();

	ImageView backButton, forwardButton, refreshButton;

	/**
	 * Changed only through setLoadAborted.
	 */
	boolean loadAborted = false;
	String link;
	Runnable finishRunnable = new FinishTask(this);

	public AdsMogoWebView() {
		// 创建后不保存引用
		new WebViewInit(this);
	}

	/**
	 * 处理电话和市场链接，其他链接返回 -1
	 * 
	 */
	final int openLink(String url) {
		// Returns 0 when the link is handled here (a tel: prefix or market scheme text anywhere in
		// the URL), or -1 so onCreate loads it in the web view instead.
		if (url.startsWith("tel:")) {
			try {
				startActivity(new Intent(Intent.ACTION_DIAL,
						Uri.parse(url)));
			} catch (Exception ex) {
				// A dial failure is only logged; the method still returns 0, so the activity still
				// finishes.
				L.w("AdsMOGO SDK", "open tel err:" + ex);
			}
		} else if (url.indexOf("market://")!=-1) {
			Uri uri=Uri.parse(url);
			Intent intent=new Intent(Intent.ACTION_VIEW,uri);
			//--如果有可用市场进入市场，没有提示------------------
			 PackageManager pm = getPackageManager();
	         List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
	         // Opens the store only if some activity can resolve the intent, otherwise shows a
	         // toast; both paths return 0.
	         if(resolveInfoList.size()>0){
	        	 startActivity(intent);
	         }else{
	        	 Toast.makeText(this, "无可用市场", 200).show();
	         } 
		}else
			return -1;
		return 0;
	}

	/**
	 * 标记加载已中止
	 */
	static void setLoadAborted(AdsMogoWebView view, boolean aborted) {
		view.loadAborted = aborted;
	}

	/**
	 * 标记页面已加载
	 */
	static void setPageLoaded(AdsMogoWebView view, boolean loaded) {
		view.pageLoaded = loaded;
	}

	/**
	 * 分享当前链接
	 */
	static void shareLink(AdsMogoWebView view) {
		// Shares the current link as plain text through a system chooser; NEW_TASK lets the chosen
		// app start in its own task.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		intent.putExtra(Intent.EXTRA_TEXT, view.link);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		view.startActivity(Intent.createChooser(intent, "选择分享方式"));
	}

	/**
	 * 加载结束后更新后退、前进和刷新按钮
	 */
	static void showLoadFinished(AdsMogoWebView view) {
		// Back and forward get active icons and touch listeners only when the history allows the
		// move; otherwise they show grey icons and lose their listeners.
		view.isPaused = false;
		if (view.webView.canGoBack()) {
			view.backButton.setImageDrawable(new BitmapDrawable(view.getClass()
					.getResourceAsStream("/com/adsmogo/assets/webview_bar_back.png")));
			view.backButton.setOnTouchListener(new ToolbarTouchListener(view));
		} else {
			view.backButton.setImageDrawable(new BitmapDrawable(view.getClass()
					.getResourceAsStream("/com/adsmogo/assets/webview_bar_back_grey.png")));
			view.backButton.setOnTouchListener(null);
		}
		if (view.webView.canGoForward()) {
			view.forwardButton.setImageDrawable(new BitmapDrawable(view.getClass()
					.getResourceAsStream("/com/adsmogo/assets/webview_bar_next.png")));
			view.forwardButton.setOnTouchListener(new ToolbarTouchListener(view));
		} else {
			view.forwardButton.setImageDrawable(new BitmapDrawable(view.getClass()
					.getResourceAsStream("/com/adsmogo/assets/webview_bar_next_grey.png")));
			view.forwardButton.setOnTouchListener(null);
		}
		view.refreshButton.setImageDrawable(new BitmapDrawable(view.getClass()
				.getResourceAsStream("/com/adsmogo/assets/webview_bar_refresh.png")));
		// The refresh button carries id 3 after loading and 6 while loading, as set in showLoading
		// and onCreate.
		view.refreshButton.setId(3);
		view.refreshButton.setOnTouchListener(new ToolbarTouchListener(view));
	}

	/**
	 * 加载中时把刷新按钮换成暂停按钮
	 */
	static void showLoading(AdsMogoWebView view) {
		// While loading, the refresh button shows the pause icon with id 6.
		view.isPaused = true;
		view.refreshButton.setImageDrawable(new BitmapDrawable(view.getClass()
				.getResourceAsStream("/com/adsmogo/assets/webview_bar_pause.png")));
		view.refreshButton.setId(6);
		view.refreshButton.setOnTouchListener(new ToolbarTouchListener(view));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		double density = AdsMogoScreenCalc.getDensity(this);

		// Density-independent sizes converted to pixels: 43 for the bottom bar and 10 for the thin
		// top toolbar.
		double toolbarSize = AdsMogoScreenCalc.convertToScreenPixels(43,
				density);

		double refreshBarSize = AdsMogoScreenCalc.convertToScreenPixels(10,
				density);

		FrameLayout mainFrame = new FrameLayout(this);

		FrameLayout.LayoutParams mainParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout.LayoutParams refreshBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) refreshBarSize);
      
		toolbar = new WebToolbar(this);

      
		toolbar.setVisibility(View.GONE);


		RelativeLayout rl = new RelativeLayout(this);

		RelativeLayout.LayoutParams webParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Keeps the web view above the bottom bar; this rule only works because the bar is given
		// id 51 below.
		webParam.addRule(RelativeLayout.ABOVE, 51);

		RelativeLayout.LayoutParams bottomBarParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) toolbarSize);

		bottomBarParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// Web View stuff
		webView = new WebView(this);
		webView.setVerticalScrollBarEnabled(false);

		// Bottom Bar Stuff
		LinearLayout bottomBar = new LinearLayout(this);
		bottomBar.setId(51);
		bottomBar.setOrientation(LinearLayout.HORIZONTAL);

		// Weight 1 for each button makes the five buttons share the bar's width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) toolbarSize, 1.0f);
		params.gravity = Gravity.CENTER_VERTICAL;

		barBackground = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_bgimg.png"));
		barBackgroundPressed = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_bgimg_prs.png"));
		BitmapDrawable left = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_back_grey.png"));
		BitmapDrawable right = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_next_grey.png"));
		BitmapDrawable refresh = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_pause.png"));
		BitmapDrawable share = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_share.png"));
		BitmapDrawable close = new BitmapDrawable(
				getClass()
						.getResourceAsStream(
								"/com/adsmogo/assets/webview_bar_close.png"));

		// Ids: back 1, forward 2, refresh 6 (the loading state), share 4, close 5. Back and
		// forward start grey with no touch listener until showLoadFinished enables them.
		backButton = new ImageView(this);
		backButton.setId(1);
		backButton.setImageDrawable(left);
		backButton.setBackgroundDrawable(barBackground);
		backButton.setPadding(0, 12, 0, 12);

		forwardButton = new ImageView(this);
		forwardButton.setId(2);
		forwardButton.setBackgroundDrawable(barBackground);
		forwardButton.setImageDrawable(right);
		forwardButton.setPadding(0, 12, 0, 12);

		refreshButton = new ImageView(this);
		refreshButton.setId(6);
		refreshButton.setImageDrawable(refresh);
		refreshButton.setBackgroundDrawable(barBackground);
		refreshButton.setPadding(0, 12, 0, 12);

		ImageView shareButton = new ImageView(this);
		shareButton.setId(4);
		shareButton.setImageDrawable(share);
		shareButton.setBackgroundDrawable(barBackground);
		shareButton.setOnTouchListener(new ToolbarTouchListener(this));
		shareButton.setPadding(0, 12, 0, 12);

		ImageView closeButton = new ImageView(this);
		closeButton.setId(5);
		closeButton.setImageDrawable(close);
		closeButton.setBackgroundDrawable(barBackground);
		closeButton.setOnTouchListener(new ToolbarTouchListener(this));
		closeButton.setPadding(0, 12, 0, 12);

		bottomBar.addView(backButton, params);
		bottomBar.addView(forwardButton, params);
		bottomBar.addView(refreshButton, params);
		bottomBar.addView(shareButton, params);
		bottomBar.addView(closeButton, params);

		rl.addView(bottomBar, bottomBarParam);
		rl.addView(webView, webParam);

		mainFrame.addView(rl, mainParams);
		// The FrameLayout stacks the toolbar over the top of the browser area; it starts hidden.
		mainFrame.addView(toolbar, refreshBarParams);

		addContentView(mainFrame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
		// The launching intent must carry extras with a "link" string, which openLink reads
		// directly.
		Bundle extras = getIntent().getExtras();

		webView.setWebViewClient(new WebViewHandler(this));

		link = extras.getString("link");
		// A handled phone or market link finishes the activity right away and also posts
		// finishRunnable.
		if(openLink(link)!=-1){
			finish();
			handler.post(finishRunnable);
		}else{
			// Start webview
			webView.setDownloadListener(new WebDownloadListener(this));
			webView.setWebChromeClient(new WebChromeHandler(this));
			WebSettings settings = webView.getSettings();
			settings.setUseWideViewPort(true);
			// JavaScript is enabled so the loaded page can call the bridge exposed as local_obj.
			settings.setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new JavascriptBridge(this), "local_obj");
			settings.setSupportZoom(true);
			webView.loadUrl(link);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
