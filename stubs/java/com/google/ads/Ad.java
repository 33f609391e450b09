/* Stand-in for the Google ads SDK's ad marker: what AdView and DfpInterstitialAd have in common. Not the real SDK; only what GoogleAdMobAdsAdapter uses. */
package com.google.ads;

public interface Ad {
}
