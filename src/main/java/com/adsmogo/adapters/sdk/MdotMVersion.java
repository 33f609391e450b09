/*
 * Holds the MdotM adapter's version, equal to its versionCode.
 */
package com.adsmogo.adapters.sdk;

public class MdotMVersion {
	public static final int versionCode = 101;
}
