/*
 * Requests an AdMob banner or a DFP interstitial for the mediation layout and reports one result
 * to the core listener. handle starts the timer and resolves the layout and activity from their
 * references. It then loads an interstitial when the ad type is 128, or a banner otherwise, with
 * this adapter as the AdListener. Success, failure and timeout all end in sendResult, which clears
 * adsMogoCoreListener so any later event reports nothing. Loading the class marks key 1 in the
 * factory's loaded map.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;
import com.adsmogo.util.L;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.doubleclick.DfpInterstitialAd;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class GoogleAdMobAdsAdapter extends AdsMogoAdapter implements AdListener {
	/**
	 * Set only for ad type 128; callbacks compare the incoming Ad to it by identity to tell
	 * interstitial events from banner events.
	 */
	private DfpInterstitialAd interstitial;
	AdsMogoLayout adMogoLayout;

	private Activity activity;
	public static final int versionCode = 103;
	static {
		L.v("AdMob Loaded", "Version:" + versionCode);
		// getLoadedMap is invoked reflectively with the class as receiver, which a static method
		// ignores; any exception, including a missing factory class, is swallowed so class loading
		// still completes.
		try {
			Class<?> clazz = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method = clazz.getMethod("getLoadedMap");
			HashMap map = (HashMap) method.invoke(clazz);
			map.put(1, true);
		} catch (Exception exception) {
			
		}
	}

	public GoogleAdMobAdsAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);

	}

	private AdView adView;

	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * Returns null when no birth date is targeted, otherwise the date as an eight-digit yyyyMMdd
	 * string.
	 */
	protected String birthdayForAdsMogoTargeting() {
		if (AdsMogoTargeting.getBirthDate() == null) {
			return null;
		}

		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
		return fmt.format(AdsMogoTargeting.getBirthDate().getTime());
	}

	@Override
	public void finish() {

	}

	/**
	 * Destroying the banner and dropping the listener makes any late SDK callback fall through
	 * sendResult without reporting.
	 */
	@Override
	public void clearCache() {
		super.clearCache();
		interstitial = null;
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	 
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "AdMob Finished");
	}

	protected AdRequest requestForAdsMogoLayout(AdsMogoLayout adsMogoLayout) {
		AdRequest request = new AdRequest();
		// Gender may be null when the targeted gender is neither MALE nor FEMALE.
		request.setGender(genderForAdsMogoTargeting());
		request.setKeywords(AdsMogoTargeting.getKeywordSet());
		return request;
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Admob Time out");
		// For an interstitial request adView is still null, so the failure carries no container.
		sendResult(false, adView);
	}

	protected AdRequest.Gender genderForAdsMogoTargeting() {		
		if(AdsMogoTargeting.getGender() == Gender.MALE){
			return AdRequest.Gender.MALE;
		}else if(AdsMogoTargeting.getGender() == Gender.FEMALE){
			return AdRequest.Gender.FEMALE;
		}else{
			return null;			
		}
	}

	@Override
	public void handle() {
		// The timer starts before the reference checks, so each early return must stop it again.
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
		// 128 is the full-screen (interstitial) ad type
		if (adMogoLayout.configCenter.getAdType() == 128) {
			try{
				 
				interstitial = new DfpInterstitialAd(activity, getRation().key);
				 
				// The interstitial request carries no gender or keyword targeting, unlike the
				// banner request.
				AdRequest adRequest = new AdRequest();
				 
				interstitial.setAdListener(this);
				 
				interstitial.loadAd(adRequest);
			}catch (Exception e) {
				L.e("AdsMOGO SDK", e.toString());
				sendResult(false, adView);			
			}			
		}else{
			try {
				adView = new AdView(activity, AdSize.BANNER, getRation().key);
			} catch (Exception e) {
				L.e("AdsMOGO SDK", e.toString());
				sendResult(false, adView);
				// Returning here keeps setAdListener and loadAd from running on a null view.
				return;
			}
	
			adView.setAdListener(this);
	
			adView.loadAd(requestForAdsMogoLayout(adMogoLayout));
		}
	}

	/**
	 * Stops the timer, then reports only if the layout and activity still exist, the activity is
	 * not finishing and a listener remains; clearing the listener afterwards limits each request
	 * to one report.
	 */
	private void sendResult(boolean isSuccess, ViewGroup adContainer) {
		shoutdownTimer();
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if ((activity == null) || (activity.isFinishing()) || adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(adContainer);
		} else {
			// Reads the field set in handle, not the local looked up above; interstitials report
			// no size, banners report WRAP_CONTENT for both sides.
			if (adMogoLayout.configCenter.getAdType() == 128) {
				adsMogoCoreListener.requestAdSuccess(adContainer, 1);
			}else{
				adsMogoCoreListener.requestAdSuccess(adContainer, 1, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);				
			}

		}
		adsMogoCoreListener = null;
	}

	protected void log(String message) {
		L.d("AdsMOGO SDK", "GoogleAdapter " + message);
	}

	@Override
	public void onDismissScreen(Ad ad) {

	}

	@Override
	public void onFailedToReceiveAd(Ad ad, ErrorCode errorCode) {
		L.d("AdsMOGO SDK", "GoogleAdMob failure , code is "+ errorCode);
		if(ad == interstitial){
			sendResult(false, adView);
		}else{
			((AdView) ad).setAdListener(null);
			if (!activity.isFinishing()) {
				sendResult(false, adView);
			}		
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {

	}

	@Override
	public void onReceiveAd(Ad ad) {
		 L.d("AdsMOGO SDK", "GoogleAdMob success");

		if(ad == interstitial){
			// The interstitial is shown as soon as it arrives, then success is reported with no
			// container.
			interstitial.show();
			sendResult(true, null);	
		}else{
			AdView view = (AdView) ad;
			view.setAdListener(null);
			if (!activity.isFinishing()) {
				if ((ad instanceof AdView)) {
					sendResult(true, view);
				 
				} else {
					log("invalid AdView");
					sendResult(false, view);

				}
			}		
		}
	}
}
