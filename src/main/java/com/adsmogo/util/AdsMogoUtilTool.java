package com.adsmogo.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reflection, config check, signing and download helpers.
 */
public final class AdsMogoUtilTool {

	private AdsMogoUtilTool() {
	}

	/**
	 * @return the public method of that name and parameter types, or null
	 */
	public static Method getMethod(Object obj, String name, Class<?>... parameterTypes) {
		try {
			return obj.getClass().getMethod(name, parameterTypes);
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "no method " + name + " in " + obj.getClass().getName());
			return null;
		}
	}

	/**
	 * @return the first public method of that name, or null
	 */
	public static Method findMethod(Object obj, String name) {
		for (Method method : obj.getClass().getMethods()) {
			if (method.getName().equals(name)) {
				return method;
			}
		}
		L.w("AdsMOGO SDK", "no method " + name + " in " + obj.getClass().getName());
		return null;
	}

	/**
	 * @return the method's result, or null when the method is null or fails
	 */
	public static Object invokeMethod(Method method, Object obj, Object... args) {
		if (method == null) {
			return null;
		}
		try {
			// a public method of a listener class that is not public (an app's anonymous class)
			method.setAccessible(true);
			return method.invoke(obj, args);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "invoke " + method.getName() + " failed", e);
			return null;
		}
	}

	/**
	 * @return true when the server's answer is a JSON object or array
	 */
	public static boolean isValidConfig(String config) {
		try {
			Object value = new JSONTokener(config).nextValue();
			return value instanceof JSONObject || value instanceof JSONArray;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * @return the MD5 digest of the UTF-8 string in lower-case hex
	 */
	public static String convertToHex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "convertToHex", e);
			return "";
		}
	}

	/**
	 * Fetches the APK at link into the app's storage, off the calling thread, then starts the
	 * package installer on it.
	 */
	public static void downloadAPK(final int type, final String cid, final String link,
			final String appName, final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File dir = new File(context.getFilesDir(), "download");
				File apk = new File(dir, type + "_" + cid + ".apk");
				try {
					dir.mkdirs();
					URLConnection conn = new URL(link).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					L.e("AdsMOGO SDK", "download " + appName + " failed: " + link, e);
					return;
				}
				L.d("AdsMOGO SDK", "downloaded " + appName + " to " + apk);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}).start();
	}
}
