/*
 * Holds the Greystripe adapter's version, equal to its versionCode.
 */
package com.adsmogo.adapters.sdk;

public class GreystripeVersion {
	public static final int versionCode = 102;
}
