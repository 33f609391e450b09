/*
 * Requests an InMobi banner or interstitial and reports one result to the core listener. handle
 * resolves the layout and activity, starts the timer and builds a request with the ration's test
 * mode. For ad type 128 it loads an interstitial; otherwise it adds a banner view centred in the
 * layout and loads it. Two listeners turn SDK events into sendResult calls: a banner succeeds when
 * its request completes, and an interstitial succeeds only once it is shown. Loading the class
 * marks key 18 in the factory's loaded map.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitial.State;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;

import java.lang.reflect.Method;
import java.util.HashMap;

public class InmobiSdkAdapter extends AdsMogoAdapter {
	private Activity activity;
	private AdsMogoLayout adsMogoLayout;
	IMAdView mIMAdView;
	IMAdInterstitial mIMAdInterstitial;
	public static final int versionCode = 100;

	static {
		L.v("inmobiSdk Loaded", "Version:" + versionCode);
		try {
			Class<?> clazz = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method = clazz.getMethod("getLoadedMap");
			HashMap map = (HashMap) method.invoke(clazz);
			map.put(18, true);
		} catch (Exception exception) {
			
		}
	}

	public InmobiSdkAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public Ration click() {
		return this.getRation();
	}

	/**
	 * Only request completion and failure report a result; the other banner events only log.
	 */
	private IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onAdRequestCompleted(IMAdView adView) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onAdRequestCompleted, adView: "
					+ adView);
			sendResult(true, adView);
		}

		@Override
		public void onAdRequestFailed(IMAdView adView,
				IMAdRequest.ErrorCode errorCode) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onAdRequestFailed, adView: "
					+ adView + " ,errorCode: " + errorCode);
			// Reports the field, which holds the same view handle attached this listener to.
			sendResult(false, mIMAdView);
		}

		@Override
		public void onDismissAdScreen(IMAdView adView) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onDismissAdScreen, adView: "
					+ adView);
		}

		@Override
		public void onLeaveApplication(IMAdView adView) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onLeaveApplication, adView: "
					+ adView);
		}

		@Override
		public void onShowAdScreen(IMAdView adView) {
			Log.i("AdsMOGO SDK", "InMobiSDK-> onShowAdScreen, adView: " + adView);
		}

	};

	private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {

		@Override
		public void onAdRequestFailed(IMAdInterstitial iMAdInterstitial,
				ErrorCode errorCode) {
			Log.i("AdsMOGO SDK",
					"InMobiSDK-> onAdRequestFailed, adInterstitial: "
							+ iMAdInterstitial + " ,errorCode: " + errorCode);
			// Passes the banner field, which stays null when this instance only requested an
			// interstitial.
			sendResult(false, mIMAdView);
		}

		@Override
		public void onAdRequestLoaded(IMAdInterstitial iMAdInterstitial) {
			Log.i("AdsMOGO SDK",
					"InMobiSDK-> onAdRequestLoaded, adInterstitial: "
							+ iMAdInterstitial);
			// The interstitial is shown only in the READY state; otherwise this callback sends no
			// result.
			if (mIMAdInterstitial.getState() == State.READY) {
				mIMAdInterstitial.show();
			}
		}

		@Override
		public void onDismissAdScreen(IMAdInterstitial iMAdInterstitial) {
			Log.i("AdsMOGO SDK",
					"InMobiSDK-> onDismissAdScreen, adInterstitial: "
							+ iMAdInterstitial);
		}

		@Override
		public void onLeaveApplication(IMAdInterstitial iMAdInterstitial) {
			Log.i("AdsMOGO SDK",
					"InMobiSDK-> onLeaveApplication, adInterstitial: "
							+ iMAdInterstitial);
		}

		@Override
		public void onShowAdScreen(IMAdInterstitial iMAdInterstitial) {
			Log.i("AdsMOGO SDK",
					"InMobiSDK-> onShowAdScreen, adInterstitial: "
							+ iMAdInterstitial);
			// Interstitial success is reported only when the ad screen is shown, with no
			// container.
			sendResult(true, null);
		}
	};

	@Override
	public void finish() {
		// Only the banner reference is dropped; the listener and interstitial are left as they
		// are.
		mIMAdView = null;
	}
 
	@Override
	public void handle() {
		adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}

		activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		// The timer starts only after both references resolve, so the early returns above need no
		// shutdown.
		startTimer();

		IMAdRequest request = new IMAdRequest();
		request.setTestMode(getRation().testmodel);
		if (adsMogoLayout.configCenter.getAdType() == 128) {
			mIMAdInterstitial = new IMAdInterstitial(activity, getRation().key);
			mIMAdInterstitial.setIMAdInterstitialListener(mIMAdInListener);
			mIMAdInterstitial.loadNewAd(request);
		} else {
			// ad unit 15 is the banner unit
			mIMAdView = new IMAdView(activity,
					15, getRation().key);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

			// The banner is added to the layout, centred, before its request is set and loaded.
			adsMogoLayout.addView(mIMAdView, params);
			mIMAdView.setIMAdRequest(request);
			mIMAdView.setIMAdListener(mIMAdListener);

			mIMAdView.loadNewAd(request);
		}
	}

	/**
	 * Relies on the activity field set in handle; reports with adapter id 18 and no size, then
	 * clears the listener so only the first outcome counts.
	 */
	final void sendResult(boolean isSuccess, ViewGroup adContainer) {
		shoutdownTimer();
		if ((!activity.isFinishing())
				&& (this.adsMogoCoreListener != null)) {
			if (!isSuccess) {
				this.adsMogoCoreListener.requestAdFail(adContainer);
			} else {
				this.adsMogoCoreListener.requestAdSuccess(adContainer, 18);
			}
			this.adsMogoCoreListener = null;
		}
	}

	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "inmobiSdk time out");

		sendResult(false, mIMAdView);
	}
}
