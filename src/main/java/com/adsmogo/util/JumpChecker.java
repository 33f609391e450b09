package com.adsmogo.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Lets the config load go on only for an app that can load ads: one holding the INTERNET
 * permission.
 */
public final class JumpChecker {

	public void check(JumpListener listener, Activity activity) {
		if (activity.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
				!= PackageManager.PERMISSION_GRANTED) {
			L.e("AdsMOGO SDK", "Permission android.permission.INTERNET is missing in AndroidManifest.xml");
			return;
		}
		listener.jump();
	}
}
