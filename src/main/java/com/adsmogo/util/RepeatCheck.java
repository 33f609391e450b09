package com.adsmogo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Knows the apps installed and the apps whose download an ad already started.
 */
public final class RepeatCheck {
	private static final String PREFS = "adsmogo_downloads";
	private static final Set<String> installedApps = new HashSet<String>();

	private RepeatCheck() {
	}

	/**
	 * Reads the packages installed on the device.
	 */
	public static void getInstalledApps(Context context) {
		synchronized (installedApps) {
			installedApps.clear();
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				installedApps.add(info.packageName);
			}
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Records a package whose download starts.
	 *
	 * @return true when it was installed, or its download recorded, before
	 */
	public static boolean isAppRepeated(Context context, String packageName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		boolean repeated = prefs.getBoolean(packageName, false);
		synchronized (installedApps) {
			repeated |= installedApps.contains(packageName);
		}
		prefs.edit().putBoolean(packageName, true).commit();
		return repeated;
	}
}
