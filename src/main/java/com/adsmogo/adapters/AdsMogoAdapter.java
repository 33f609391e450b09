package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base of every adapter: requests one ad of one ration and reports it to the core listener.
 */
public abstract class AdsMogoAdapter {
	/** Seconds an adapter may take before requestTimeOut() is called. */
	public static final int REQUEST_TIMEOUT = 10;

	public final WeakReference<AdsMogoLayout> adMogoLayoutReference;
	protected WeakReference<AdsMogoCore> adsMogoCoreReference = new WeakReference<AdsMogoCore>(null);
	protected AdsMogoCoreListener adsMogoCoreListener;
	/** The round's count, given to the custom adapters, which add their campaign to it. */
	protected AdsCount RIBAdcount;
	private final Ration ration;
	private Timer timer;

	public AdsMogoAdapter(AdsMogoLayout adsMogoLayout, Ration ration) {
		this.adMogoLayoutReference = new WeakReference<AdsMogoLayout>(adsMogoLayout);
		this.ration = ration;
	}

	/** Requests the ad. */
	public abstract void handle();

	/** Called when the next adapter is requested. */
	public abstract void finish();

	/**
	 * The shown ad is clicked.
	 *
	 * @return the ration to count the click for, or null when the adapter counts it itself
	 */
	public abstract Ration click();

	/** Called when the next ad replaces this adapter's ad. */
	public void clearCache() {
		shoutdownTimer();
	}

	public Ration getRation() {
		return ration;
	}

	public void setAdCount(AdsCount adsCount) {
		this.RIBAdcount = adsCount;
	}

	public void setAdsMogoCoreListener(AdsMogoCoreListener listener) {
		this.adsMogoCoreListener = listener;
	}

	public void setAdsMogoCore(AdsMogoCore core) {
		this.adsMogoCoreReference = new WeakReference<AdsMogoCore>(core);
	}

	/** Starts the request time-out. */
	protected synchronized void startTimer() {
		shoutdownTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				requestTimeOut();
			}
		}, REQUEST_TIMEOUT * 1000L);
	}

	/** Stops the request time-out. */
	protected synchronized void shoutdownTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/** The request took longer than REQUEST_TIMEOUT. */
	public void requestTimeOut() {
		L.w("AdsMOGO SDK", "request time out: " + ration);
	}

	/** The page opened by a click has loaded. */
	public void onPageComplete() {
		L.d("AdsMOGO SDK", "page complete: " + ration);
	}
}
