/* Stand-in for the Google ads SDK's banner sizes. Not the real SDK; only what GoogleAdMobAdsAdapter uses. */
package com.google.ads;

public enum AdSize {
	BANNER
}
