/*
 * Connects the ZestADZ banner SDK to the AdsMogo rotation. handle() starts the request timer, sets
 * the client id from the ration key, and builds a ZestADZAdView with this adapter as its listener
 * before asking it to display an ad. The SDK's AdReturned and AdFailed callbacks, the timeout
 * callback and any setup exception all end in sendResult. sendResult stops the timer, reports once
 * to the core listener and then clears that listener, so any later outcome is dropped.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.zestadz.android.AdManager;
import com.zestadz.android.ZestADZAdView;
import com.zestadz.android.ZestADZAdView.ZestADZListener;

import java.lang.reflect.Method;
import java.util.HashMap;

public class ZestAdzAdapter extends AdsMogoAdapter implements ZestADZListener {

	/**
	 * Null until handle() builds it, so a failure raised before that point reports a null view.
	 */
	private ZestADZAdView adView;

	/**
	 * Captured in handle(); AdReturned and AdFailed read it without a null check, so they rely on
	 * handle() having run first.
	 */
	private Activity activity;


	public ZestAdzAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		super(adsMogoLayout, ration);

	}
	public static final int versionCode = 101;

	/**
	 * @Description:记录 sdk 版本
	 */
	static {
		// Registers type 20 as loaded in the map that AdsMogoAdapterFactory.getLoadedMap returns,
		// found by reflection; exceptions are swallowed so a missing factory does not stop this
		// class from loading.
		L.v("ZestAdz Loaded", "Version:" + versionCode);
		try {
			Class<?> clz = Class
					.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method = clz.getMethod("getLoadedMap");
			HashMap<Integer, Boolean> temp = (HashMap<Integer, Boolean>) method
					.invoke(clz);
			temp.put(20, true);
		} catch (Exception e) {
		}

	}

	/*
	 * (非 Javadoc)
	 * @see com.adsmogo.adapters.AdsMogoAdapter#finish()
	 */
	@Override
	public void finish() {
		// With the listener cleared, any later sendResult returns early, so SDK callbacks arriving
		// after finish report nothing.
		this.adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "ZestAdz Finished");
	}

	/*
	 * (非 Javadoc)
	 * @see com.adsmogo.adapters.AdsMogoAdapter#handle()
	 */
	@Override
	public void handle() {
		AdsMogoLayout mogoLayout = adMogoLayoutReference.get();
		if (mogoLayout == null)
			return;
		activity = mogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// The timer starts before setup so a request that never calls back ends in requestTimeOut.
		startTimer();
		try {
			// The ration key is the ZestADZ client id; if the SDK rejects it with
			// IllegalArgumentException, the request fails at once.
			AdManager.setadclientId(getRation().key);
		} catch (IllegalArgumentException e) {
			sendResult(false, adView);
			return;
		}
		try {
			adView = new ZestADZAdView(activity);
			adView.setListener(this);
			adView.displayAd();
		} catch (Exception e) {
			sendResult(false, adView);
			return;
		}

	}
	
	/**
	 * Stops the timer, then reports the outcome only if the layout and its activity are still
	 * alive and no result was sent yet; clearing adsMogoCoreListener afterwards makes each request
	 * report at most once.
	 */
	private void sendResult(boolean isSuccess, ViewGroup view) {
		shoutdownTimer();
		AdsMogoLayout mogoLayout = adMogoLayoutReference.get();
		if(mogoLayout == null) return;
		Activity mActivity = mogoLayout.activityReference.get();
		if(mActivity == null || mActivity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			// 20 is the same adapter type the static block marks as loaded.
			adsMogoCoreListener.requestAdSuccess(view, 20);
		}
		adsMogoCoreListener = null;
	}
	/**
	 * @Description:请求超时回调
	 * @return:void
	 */
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "zestadz time out");
		sendResult(false,adView);

	}

	/**
	 * @Description:获取 Click 广告对象
	 * @return:Ration
	 */
	@Override
	public Ration click() {

		return getRation();
	}
	/**
	 * @Description:请求广告成功回调
	 * @param view不为null.
	 * @return:void
	 */
	@Override
	public void AdReturned(ZestADZAdView view) {
		L.d("AdsMOGO SDK", "ZestADZ success");
		// Detaching the listener keeps this view from calling back into the adapter a second time.
		view.setListener(null);
		if(!activity.isFinishing()) {
			sendResult(true,view);
		}

	}
	
	/**
	 * @Description:请求广告失败回调
	 * @return:void
	 */
	@Override
	public void AdFailed(ZestADZAdView view) {
		L.d("AdsMOGO SDK", "ZestADZ failure");
		// Detaches the listener for the same reason as in AdReturned, then reports failure only
		// while the captured activity is alive.
		view.setListener(null);
		if(!activity.isFinishing()) {
			sendResult(false,view);
		}

	}
}
