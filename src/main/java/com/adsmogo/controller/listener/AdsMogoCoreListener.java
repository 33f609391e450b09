package com.adsmogo.controller.listener;

import android.view.ViewGroup;

/**
 * How an adapter reports its request to the core.
 */
public interface AdsMogoCoreListener {

	void requestAdFail(ViewGroup adView);

	/** A sizeless ad. */
	void requestAdSuccess(ViewGroup adView, int type);

	void requestAdSuccess(ViewGroup adView, int type, int width, int height);
}
