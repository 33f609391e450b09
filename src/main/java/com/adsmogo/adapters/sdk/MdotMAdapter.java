/*
 * Requests an MdotM banner and reports one result to the core listener. handle sets the publisher
 * id and mediation name and version on the static MdotMManager, then creates the view with this
 * adapter as listener. It colours the view from the current config's Extra. The success and
 * failure callbacks and requestTimeOut all reach sendResult, which reports adapter id 12 with
 * WRAP_CONTENT size. Loading the class marks key 12 in the factory's loaded map.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.mdotm.android.ads.MdotMManager;
import com.mdotm.android.ads.MdotMView;
import com.mdotm.android.ads.MdotMView.MdotMActionListener;

import java.lang.reflect.Method;
import java.util.HashMap;

public class MdotMAdapter extends AdsMogoAdapter implements MdotMActionListener {
	private Activity activity;
	private MdotMView mdotmView;
	
	public static final int versionCode = 101;
	static  {
		L.v("MdotM Loaded", "Version:" + versionCode);
		try {
			Class<?> clazz = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method method = clazz.getMethod("getLoadedMap");
			HashMap map = (HashMap) method.invoke(clazz);
			map.put(12, true);
		} catch (Exception exception) {
			
		}
	}
	


	public MdotMAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public Ration click() {
		return getRation();
	}

	/**
	 * Dropping the listener makes any later callback or timeout fall through sendResult without
	 * reporting.
	 */
	@Override
	public void finish() {
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "MdotM Finished");
	}

	@Override
	public void handle() {
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		
		// These settings are static, so they apply to every MdotM view in the process.
		try{
			MdotMManager.setPublisherId(getRation().key);
			// Specify the Mediation Layer Name
			MdotMManager.setMediationLayerName("AdsMOGO SDK");
			// Specify the Mediation Layer Version 
			MdotMManager.setMediationLayerVersion(297);
		}catch (IllegalArgumentException e) { 
			// No view exists yet at this point, so the failure carries a null container.
			sendResult(false, mdotmView); 
			return; 
		}
		activity = adsMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		// The timer starts only once the activity is known, so the earlier returns leave it idle.
		startTimer();
		try {
			mdotmView = new MdotMView(activity, this);
			/*
			 * Sets the actionListener as the current instance of MdotMAdapter.
			 * 
			 * When the ad request succeeds or fails, these
			 * events are intimated to the current instance of MdotMAdapter.
			 */
			mdotmView.setListener(this);
			Extra extra=adsMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
			// Color.rgb packs the three channels into an opaque ARGB int, e.g. 255, 0, 0 gives
			// 0xFFFF0000.
			int bgColor=Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
			int fgColor=Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
			 mdotmView.setBackgroundColor(bgColor);
			 mdotmView.setTextColor(fgColor);
		} catch (Exception e) {
			sendResult(false, mdotmView); 
			L.e("AdsMOGO SDK", "mdotM err "+ e);
		} 
	}
	 
	/**
	 * Once the MdotM ad is load success, this callback is executed.
	 */
	@Override
	public void adRequestCompletedSuccessfully(MdotMView view) {
		L.d("AdsMOGO SDK", "MdotM success");
		
		// Detaching the listener stops the view from sending this adapter more events.
		view.setListener(null);
		if (!activity.isFinishing()) {
			sendResult(true, view);
		}
	}

	/**
	 * MdotM SDK callback, executed when the MdotM ad load fails.
	 */
	@Override
	public void adRequestFailed(MdotMView view) {
		L.d("AdsMOGO SDK", "MdotM failure");
		view.setListener(null);
		if (!activity.isFinishing()) {
			// Reports the field rather than the callback's view; handle set both to the same view.
			sendResult(false, mdotmView);
		}
	}
	@Override
	public void requestTimeOut() {
		super.requestTimeOut();

		L.e("AdsMOGO SDK", "MdotM time out");
		sendResult(false, mdotmView);
	}
	/**
	 * Stops the timer, then reports only if the layout and activity still exist, the activity is
	 * not finishing and a listener remains; clearing the listener afterwards means only the first
	 * outcome counts.
	 */
	private void sendResult(boolean isSuccess,ViewGroup adContainer) {
		shoutdownTimer();
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout == null) {
			return;
		}
		Activity activity = adsMogoLayout.activityReference.get();
		if ((activity == null) || (activity.isFinishing()) ||adsMogoCoreListener == null) {
			return;
		}
		if (!isSuccess) {
			adsMogoCoreListener.requestAdFail(adContainer);
		} else {
			adsMogoCoreListener.requestAdSuccess(adContainer, 12, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		adsMogoCoreListener = null;
	}
	
}
