/*
 * Runnable that reports device and app facts to the count server until one report succeeds. The
 * configCenter's sendDataed flag is set only when the GET returns an answer, so a failed attempt
 * is tried again by the next run.
 */
package com.adsmogo.controller.count;

import android.app.Activity;
import android.os.Build;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.net.URLEncoder;

/**
 * Sends the device and app data once per layout.
 */
public class CountTask implements Runnable {
	private final AdsMogoLayout layout;

	public CountTask(AdsMogoLayout layout) {
		this.layout = layout;
	}

	@Override
	public void run() {
		if (layout.configCenter.isSendDataed()) {
			return;
		}
		Activity activity = layout.activityReference.get();
		// With no activity there are no device facts to read, and the task ends without setting
		// the flag.
		if (activity == null) {
			return;
		}
		// Colons are stripped from the MAC, and the model and OS version are URL-encoded because
		// they may hold spaces.
		String url = AdsMogoRequestDomain.getCountServer(AdsMogoRequestDomain.getSecondDomain())
				+ String.format(AdsMogoRequestDomain.urlDevice, layout.configCenter.getAppid(),
						GetUserInfo.getDeviceID(activity),
						GetUserInfo.getIDByMAC(activity).replace(":", ""),
						URLEncoder.encode(Build.MODEL), URLEncoder.encode(Build.VERSION.RELEASE),
						GetUserInfo.getNetworkType(activity), layout.configCenter.getCountryCode());
		if (new AdsMogoNetWorkHelper().getContentByGetType(url) != null) {
			layout.configCenter.setSendDataed(true);
			L.d("AdsMOGO SDK", "device data sent");
		}
	}
}
