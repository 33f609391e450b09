/*
 * Posts a round's AdsCount as JSON to the count server and reports single clicks with a GET. Both
 * calls build the address with getCountServer, so each call may go to a different third domain.
 * Both only log whether an answer came back.
 */
package com.adsmogo.controller.count;

import android.content.Context;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.net.URLEncoder;

/**
 * Reports counts and clicks to the count server.
 */
public class AdsCountSender {

	/**
	 * Sends a round's requests and impressions.
	 */
	public void send(AdsCount adsCount, Context context) {
		String url = AdsMogoRequestDomain.getCountServer(AdsMogoRequestDomain.getSecondDomain())
				+ AdsMogoRequestDomain.urlCount;
		// The count travels as the POST body, built by AdsCount.toJson.
		String result = new AdsMogoNetWorkHelper().getContentByPostType(url, adsCount.toJson(), null);
		L.d("AdsMOGO SDK", "count sent: " + (result != null));
	}

	/**
	 * Reports a click on the ad of a ration.
	 */
	public static void sendClick(AdsMogoLayout layout, Ration ration) {
		Context context = layout.activityReference.get();
		// When the activity is gone, the device id is left empty and the click is still reported.
		String uuid = context == null ? "" : GetUserInfo.getDeviceID(context);
		// The ration's tag is appended raw after the uuid value, so any extra parameters in it
		// carry their own separators.
		String url = AdsMogoRequestDomain.getCountServer(AdsMogoRequestDomain.getSecondDomain())
				+ String.format(AdsMogoRequestDomain.urlClick, layout.configCenter.getAppid(),
						URLEncoder.encode(ration.nid), ration.type,
						layout.configCenter.getCountryCode(), uuid)
				+ ration.tag;
		String result = new AdsMogoNetWorkHelper().getContentByGetType(url);
		L.d("AdsMOGO SDK", "click sent: " + (result != null));
	}
}
