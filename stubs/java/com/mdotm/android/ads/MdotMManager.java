/* Stand-in for the MdotM SDK's global settings: refuses an empty publisher id and holds what it is given for
   MdotMView. Not the real SDK; only what MdotMAdapter calls. */
package com.mdotm.android.ads;

import android.text.TextUtils;

public final class MdotMManager {
	static String publisherId;
	static String mediationLayerName;
	static int mediationLayerVersion;

	private MdotMManager() {
	}

	public static void setPublisherId(String id) {
		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("no MdotM publisher id");
		}
		publisherId = id;
	}

	public static void setMediationLayerName(String name) {
		mediationLayerName = name;
	}

	public static void setMediationLayerVersion(int version) {
		mediationLayerVersion = version;
	}
}
