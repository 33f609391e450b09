/* Stand-in for the Greystripe SDK's ad marker: what the banner view and the full-screen ad have in common.
   Not the real SDK; only what GreystripeAdapter uses. */
package com.greystripe.sdk;

public interface GSAd {
}
