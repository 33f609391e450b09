package com.adsmogo.adapters.sdk;

public class InmobiSdkVersion {
	/**
	 * Kept equal to InmobiSdkAdapter.versionCode, which is also 100.
	 */
	public static final int versionCode = 100;
}
