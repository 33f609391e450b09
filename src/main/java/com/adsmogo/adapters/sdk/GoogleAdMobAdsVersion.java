/*
 * Holds the AdMob adapter's version, equal to its versionCode.
 */
package com.adsmogo.adapters.sdk;

public class GoogleAdMobAdsVersion {
	public static final int versionCode = 103;
}
