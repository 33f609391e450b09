/*
 * Requests a Greystripe phone banner (ad type 2) or full-screen ad (ad type 128) and reports one
 * result to the core listener. handle checks the layout, activity and finishing state, then
 * refreshes a banner or fetches a full-screen ad with this adapter as listener. onFetchedAd,
 * onFailedToFetchAd and requestTimeOut reach sendResult, which sizes banners at 320 by 48 scaled
 * by screen density. Click-throughs are counted through the core. Loading the class marks key 7 in
 * the factory's loaded map.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;
import com.greystripe.sdk.GSAd;
import com.greystripe.sdk.GSAdErrorCode;
import com.greystripe.sdk.GSAdListener;
import com.greystripe.sdk.GSFullscreenAd;
import com.greystripe.sdk.GSMobileBannerAdView;

import java.lang.reflect.Method;
import java.util.HashMap;

public class GreystripeAdapter extends AdsMogoAdapter implements GSAdListener {
	private GSMobileBannerAdView adView;
	AdsMogoLayout adMogoLayout;
	private Activity activity;
	/**
	 * Static, so one full-screen ad is shared by every instance, and finish on any instance clears
	 * it.
	 */
	private static GSFullscreenAd fullscreen;
	public static final int versionCode = 102;
	static {
		L.v("Greystripe Loaded", "Version:" + versionCode);
		try {
			Class<?> clazz = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method = clazz.getMethod("getLoadedMap");
			HashMap map = (HashMap) method.invoke(clazz);
			map.put(7, true);
		} catch (Exception exception) {
			
		}
	}

	public GreystripeAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
		// The subclass keeps its own ration field, and handle reads the placement key from it.
		this.ration = ration;
		
	}
	private Ration ration;

	@Override
	public Ration click() {
		// Returns null; clicks are counted through addClickCount instead.
		return null;
	}

	@Override
	public void finish() {
		activity = null;
		adView = null;
		fullscreen = null;
		adsMogoCoreListener = null;

		L.d("AdsMOGO SDK", "Greystripe Finished");
	}

	@Override
	public void handle() {
		startTimer();
		adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			shoutdownTimer();
			return;
		}
		activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			shoutdownTimer();
			return;
		}
		if (activity.isFinishing()) {
			shoutdownTimer();
			return;
		}
		try {
			// ad type 2 is the phone banner, 128 the full-screen ad
			if (adMogoLayout.configCenter.getAdType() == 2) {
				L.v("Greystripe ", "GETINFO_PHONE_BANNER_AD");
				adView = new GSMobileBannerAdView(activity, ration.key);
				adView.addListener(this);
				adView.refresh();
			}else if(adMogoLayout.configCenter.getAdType() == 128){
				L.v("Greystripe ", "GETINFO_FULLSCREEN_AD");
				fullscreen = new GSFullscreenAd(activity, ration.key);
				fullscreen.addListener(this);
				fullscreen.fetch();		
			}
		} catch (IllegalArgumentException e) {
			if (adMogoLayout.configCenter.getAdType() == 2) {
				sendResult(false, adView);				
			}else if(adMogoLayout.configCenter.getAdType() == 128){
				sendResult(false, null);				
			}
		}
	}

	public void addClickCount() {
		// Nothing is counted if the core is no longer reachable.
		AdsMogoCore core = adsMogoCoreReference.get();
		if (core == null)
			return;
		core.countClick(getRation());
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Admob Time out");
		sendResult(false, adView);
	}

	private void sendResult(boolean isSuccess, ViewGroup adContainer) {
		// -3 stays as the size for full-screen ads; only type 2 replaces it with banner pixels.
		int width = -3;
		int height = -3;
		shoutdownTimer();
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if (activity == null)
			return;

		if (adsMogoLayout.configCenter.getAdType() == 2) {
			// 320 and 48 are converted to pixels with the activity's density.
			width = AdsMogoScreenCalc.convertToScreenPixels(
					320, AdsMogoScreenCalc.getDensity(activity));
			// height
			height = AdsMogoScreenCalc.convertToScreenPixels(48,
					AdsMogoScreenCalc.getDensity(activity));
		}
		if ((!activity.isFinishing()) && (adsMogoCoreListener != null)) {
			if (!isSuccess) {
				adsMogoCoreListener.requestAdFail(adContainer);
			} else {
				adsMogoCoreListener.requestAdSuccess(adContainer, 7, width,
						height);
			}
			// The listener is cleared only when a report was sent.
			adsMogoCoreListener = null;
		}
	}

	@Override
	public void onAdClickthrough(GSAd ad) {
		addClickCount();
	}

	@Override
	public void onAdDismissal(GSAd ad) {
		
	}

	@Override
	public void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode) {
		L.d("AdsMOGO SDK", "Greystripe Show AD failure");
		// The field null checks make events for an ad type that was not requested, or that arrive
		// after finish, report nothing.
		if(ad instanceof GSMobileBannerAdView && adView != null){
			sendResult(false, adView);
		}
		if(ad instanceof GSFullscreenAd && fullscreen != null){
			sendResult(false, null);
		}

	}

	@Override
	public void onFetchedAd(GSAd ad) {
		L.d("AdsMOGO SDK", "Greystripe Show AD Success");

		// Returning early leaves the listener untouched, so no report is sent for a finishing
		// activity.
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if(ad instanceof GSMobileBannerAdView && adView != null){
			sendResult(true, adView);
		}
		if(ad instanceof GSFullscreenAd && fullscreen != null){
			// Displayed only when the SDK reports it ready; otherwise the fetch counts as failed.
			if(fullscreen.isAdReady()){
				fullscreen.display();
				sendResult(true, null);			
			}else{
				sendResult(false, null);							
			}
		}
		// Cleared even when neither branch matched, so no later event for this request reports
		// anything.
		adsMogoCoreListener = null;
	}

}
