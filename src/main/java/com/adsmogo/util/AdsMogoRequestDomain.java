package com.adsmogo.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The SDK's servers: "http://" + server + "." + second domain + third domain + path. The paths are
 * format strings taking the arguments in the order their callers pass them.
 */
public final class AdsMogoRequestDomain {
	private static final String SECOND_DOMAIN = "adsmogo.";
	private static final ArrayList<String> THIRD_DOMAINS = new ArrayList<String>(
			Arrays.asList("com", "net", "org"));

	/** appid, sdk version, ad type, country code. */
	public static final String urlConfig = "/config?appid=%s&ver=%d&adtype=%d&cc=%s";
	/** appid, key, device id, country code, os. */
	public static final String urlCustom = "/custom?appid=%s&key=%s&uuid=%s&cc=%s&os=%s";
	/** appid, os, country code, device id, network. */
	public static final String urlExchange = "/exchange?appid=%s&os=%s&cc=%s&uuid=%s&net=%s";
	/** appid, key, os, country code, device id, network, page. */
	public static final String urlMogo = "/mogo?appid=%s&key=%s&os=%s&cc=%s&uuid=%s&net=%s&p=%d";
	/** appid, key, device id, os, country code, network. */
	public static final String urlPremium = "/premium?appid=%s&key=%s&uuid=%s&os=%s&cc=%s&net=%s";
	/** appid, key, device id, os, country code, network. */
	public static final String urlRecommend = "/recommend?appid=%s&key=%s&uuid=%s&os=%s&cc=%s&net=%s";
	/** Count server: appid, nid, type, country code, device id; the ration's tag follows. */
	public static final String urlClick = "/click?appid=%s&nid=%s&type=%s&cc=%s&uuid=%s";
	/** Count server: the round's count goes in the body. */
	public static final String urlCount = "/count";
	/** Count server: appid, device id, mac, model, os version, network, country code. */
	public static final String urlDevice = "/device?appid=%s&uuid=%s&mac=%s&model=%s&os=%s&net=%s&cc=%s";
	/** Count server: appid, cid, package, device id, country code, ad type, type, action type. */
	public static final String urlInstall = "/install?appid=%s&cid=%s&pn=%s&uuid=%s&cc=%s&adtype=%s&type=%s&actype=%s";

	private AdsMogoRequestDomain() {
	}

	public static String getSecondDomain() {
		return SECOND_DOMAIN;
	}

	public static ArrayList<String> getThirdDomains() {
		return THIRD_DOMAINS;
	}

	/**
	 * @return the count server's address, on a third domain picked at random
	 */
	public static String getCountServer(String secondDomain) {
		int r = (int) (Math.random() * THIRD_DOMAINS.size());
		return "http://count." + secondDomain + THIRD_DOMAINS.get(r);
	}
}
