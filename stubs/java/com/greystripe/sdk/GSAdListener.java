/* Stand-in for the Greystripe SDK's listener: the callbacks GreystripeAdapter implements. Not the real SDK. */
package com.greystripe.sdk;

public interface GSAdListener {
	void onFetchedAd(GSAd ad);

	void onFailedToFetchAd(GSAd ad, GSAdErrorCode errorCode);

	void onAdClickthrough(GSAd ad);

	void onAdDismissal(GSAd ad);
}
