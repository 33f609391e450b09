package com.adsmogo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The kept copies of the configs, one per app id, ad type and country code.
 */
public final class CacheManager {
	private static final String PREFS = "adsmogo_config";
	private static Context appContext;
	/** A clear asked for before any context was known: done at the next use. */
	private static boolean clearPending;

	private CacheManager() {
	}

	private static synchronized SharedPreferences prefs(Context context) {
		appContext = context.getApplicationContext();
		SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (clearPending) {
			clearPending = false;
			prefs.edit().clear().commit();
		}
		return prefs;
	}

	public static void keep(Context context, String key, String json) {
		prefs(context).edit().putString(key, json).commit();
	}

	/**
	 * @return the kept copy, or null
	 */
	public static String read(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/**
	 * Drops every kept copy.
	 */
	public static synchronized void clearCache() {
		if (appContext != null) {
			prefs(appContext).edit().clear().commit();
		} else {
			clearPending = true;
		}
	}
}
