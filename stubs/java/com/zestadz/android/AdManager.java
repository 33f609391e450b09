/* Stand-in for the ZestADZ SDK's global settings: refuses an empty client id and holds it for ZestADZAdView.
   Not the real SDK; only what ZestAdzAdapter calls. */
package com.zestadz.android;

import android.text.TextUtils;

public final class AdManager {
	static String adClientId;

	private AdManager() {
	}

	public static void setadclientId(String id) {
		if (TextUtils.isEmpty(id)) {
			throw new IllegalArgumentException("no ZestADZ client id");
		}
		adClientId = id;
	}
}
