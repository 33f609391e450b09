package com.adsmogo.controller.listener;

import android.view.ViewGroup;

/**
 * Implemented by the app to hear what the layout does.
 */
public interface AdsMogoListener {

	/** A network is asked for an ad. */
	void onRequestAd(String adName);

	/** An ad is shown. */
	void onReceiveAd(ViewGroup adView, String adName);

	/** No network of the round gave an ad. */
	void onFailedReceiveAd();

	/** The shown ad is clicked, once per ad. */
	void onClickAd(String adName);

	/** The layout is touched. */
	void onRealClickAd();

	/**
	 * The close button is touched.
	 *
	 * @return true to keep the layout shown
	 */
	boolean onCloseAd();

	/** The ad's info dialog is closed. */
	void onCloseMogoDialog();
}
