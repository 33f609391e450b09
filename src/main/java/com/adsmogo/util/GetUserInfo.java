/*
 * Static readers of device and network facts. Each reader catches its own exceptions, logs a
 * warning and falls back to a fixed string: "" for the ids, address and number, and "none" for the
 * network type.
 */
package com.adsmogo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device and network facts sent with requests; each is "" when it cannot be read, never null.
 */
public final class GetUserInfo {

	private GetUserInfo() {
	}

	public static String getIDByMAC(Context context) {
		try {
			// The wifi service comes from the application context; a null MAC address gives "".
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && info.getMacAddress() != null) {
				return info.getMacAddress();
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getIDByMAC: " + e);
		}
		return "";
	}

	public static String getIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the system lists them. The first
			// non-loopback IPv4 address wins, so a host with only IPv6 gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getIpAddress: " + e);
		}
		return "";
	}

	public static String getLineNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number returns null when the number is unavailable, and that gives "".
			String number = tm.getLine1Number();
			if (number != null) {
				return number;
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getLineNumber: " + e);
		}
		return "";
	}

	public static String getDeviceID(Context context) {
		try {
			// This is the ANDROID_ID that CountTask, AdsCount and the click report send as uuid.
			String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (id != null) {
				return id;
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getDeviceID: " + e);
		}
		return "";
	}

	/**
	 * @return "wifi", "mobile", another type's name, or "none" without a connection
	 */
	public static String getNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// A network that exists but is not connected counts as "none". The type name is
			// lower-cased, so "WIFI" gives "wifi".
			if (info != null && info.isConnected() && info.getTypeName() != null) {
				return info.getTypeName().toLowerCase();
			}
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "getNetworkType: " + e);
		}
		return "none";
	}
}
