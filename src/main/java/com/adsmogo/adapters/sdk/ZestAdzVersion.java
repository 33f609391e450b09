/*
 * Exposes the ZestADZ adapter version constant, equal to ZestAdzAdapter.versionCode.
 */
package com.adsmogo.adapters.sdk;

public class ZestAdzVersion {
	public static final int versionCode = 101;

}
