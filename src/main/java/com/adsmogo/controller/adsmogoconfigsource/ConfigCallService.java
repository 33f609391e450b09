package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.controller.count.CountTask;
import com.adsmogo.factory.AnimationFactory;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Retrieves config data from the remote server, trying the third domains in
 * random order until one returns a valid response.
 */
public final class ConfigCallService {

	/** A subclass of AdsMogo container. */
	private AdsMogoLayout layout;

	/** The timestamp. */
	private String timestamp;

	/** URL address. */
	private String url;

	/** The SDK version sent with each config request. */
	private static final int SDK_VERSION = 298;

	/** The third domain list. */
	private ArrayList<String> thirdDomains = null;

	/**
	 * Create class object with the specified parameters configuration data.
	 * 
	 * @param adsMogoLayout
	 *            A subclass of AdsMogo container
	 * @param timestamp
	 *            Timestamp
	 */
	public ConfigCallService(AdsMogoLayout adsMogoLayout, String timestamp) {
		thirdDomains = new ArrayList<String>();
		layout = adsMogoLayout;
		this.timestamp = timestamp;
		ArrayList tempDomains = (ArrayList) AdsMogoRequestDomain
				.getThirdDomains().clone();
		Random rand = new Random();
		while (tempDomains.size() > 0) {
			int randint = rand.nextInt(tempDomains.size());
			String domain = (String) tempDomains.remove(randint);
			thirdDomains.add(domain);
		}
		String secondDomain = AdsMogoRequestDomain.getSecondDomain();
		String path = String.format(AdsMogoRequestDomain.urlConfig,
				adsMogoLayout.configCenter.getAppid(),
				SDK_VERSION, adsMogoLayout.configCenter.getAdType(), 
				layout.configCenter.getCountryCode());
		// "%s" is filled in with a third domain for each request
		url = "http://cfg." + secondDomain + "%s" + path;
	}

	/**
	 * Gets the config data.
	 * 
	 * @return the config data
	 */
	public final AdsMogoConfigData fetchConfig() {
		if (this.layout == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigCallService getConfigData adsMogoLayout is null");
			return null;
		}
		if (layout.configCenter == null) {
			L.i("AdsMOGO SDK",
					"AdsMogoConfigCallService getConfigData configCenter is null");
			return null;
		}
		AdsMogoNetWorkHelper netWorkHelper = new AdsMogoNetWorkHelper();
		String urlNetWork = "";
		L.i("AdsMOGO SDK",
				"AdsMogoConfigCallService thirdDomains size is:"
						+ thirdDomains.size());
		for (int i = 0; i < thirdDomains.size(); i++) {
			String domain = thirdDomains.get(i);
			urlNetWork = String.format(url, domain);
			if (!TextUtils.isEmpty(timestamp)) {
				urlNetWork += "&timestamp="
						+ timestamp.replace(" ", "%20");
			}
			L.i("AdsMOGO SDK", "getConfigData url is :" + urlNetWork);
			String configJson = netWorkHelper.getContentByGetType(urlNetWork);
			L.i("AdsMOGO SDK", "getConfigData is :" + configJson);
			if (!TextUtils.isEmpty(configJson)
					&& AdsMogoUtilTool.isValidConfig(configJson)) {
				L.i("AdsMOGO SDK", "getConfigData is not null");
				layout.scheduler.schedule(new CountTask(layout), 0,
						TimeUnit.SECONDS);
				if (!configJson.replace("\n", "").equals("[\"empty\"]")) {
					L.i("AdsMOGO SDK", "getConfigData is no Empty");
					AdsMogoConfigData cd = AnimationFactory.parseConfig(configJson, layout.configCenter.getCountryCode());
					if (cd != null) {
						Activity activity = layout.activityReference.get();
						if (activity == null) {
							L.i("AdsMOGO SDK",
									"AdsMogoConfigCallService getConfigData activity is null");
						} else {
							String appid = layout.configCenter.getAppid();
							int type = layout.configCenter.getAdType();
							String code = layout.configCenter.getCountryCode();
							AnimationFactory.cacheConfig(activity, appid, type+"", code, configJson);
						}
					}
					return cd;
				} else {
					L.i("AdsMOGO SDK", "getConfigData is Empty");
					return null;
				}
			}
		}
		return null;
	}
}
