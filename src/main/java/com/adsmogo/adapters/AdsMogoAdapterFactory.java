package com.adsmogo.adapters;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.util.HashMap;

/**
 * Creates the adapter of a ration's type. Each adapter class registers itself in the loaded map
 * when it loads (its type, or 10000 + type for the web-API ones); an adapter whose network SDK is
 * missing cannot load and gives no adapter.
 */
public class AdsMogoAdapterFactory {
	private static final HashMap<Integer, Boolean> loadedMap = new HashMap<Integer, Boolean>();

	public static HashMap<Integer, Boolean> getLoadedMap() {
		return loadedMap;
	}

	/**
	 * @return the adapter, or null when the type is unknown or its adapter cannot be loaded
	 */
	public static AdsMogoAdapter createAdapter(AdsMogoLayout layout, Ration ration) {
		String name;
		int key = 10000 + ration.type;
		switch (ration.type) {
		case 1:
			name = "sdk.GoogleAdMobAdsAdapter";
			key = 1;
			break;
		case 7:
			name = "sdk.GreystripeAdapter";
			key = 7;
			break;
		case 12:
			name = "sdk.MdotMAdapter";
			key = 12;
			break;
		case 18:
			name = "sdk.InmobiSdkAdapter";
			key = 18;
			break;
		case 20:
			name = "sdk.ZestAdzAdapter";
			key = 20;
			break;
		case 21:
			name = "api.AXdXCXhXiXnXaApiAdapter";
			break;
		case 33:
			name = "api.SXmXaXaXtXoAdapter";
			break;
		case 70:
			name = "api.AXdXfXoXnXiXcAdapter";
			break;
		case 9:
		case 27:
		case 45:
		case 48:
		case 54:
			name = "api.PublicCustomAdapter";
			break;
		default:
			L.w("AdsMOGO SDK", "Unsupported ration type: " + ration.type);
			return null;
		}
		try {
			Class<?> clazz = Class.forName("com.adsmogo.adapters." + name);
			if (!Boolean.TRUE.equals(loadedMap.get(key))) {
				return null;
			}
			return (AdsMogoAdapter) clazz.getConstructor(AdsMogoLayout.class, Ration.class)
					.newInstance(layout, ration);
		} catch (Throwable e) {
			L.e("AdsMOGO SDK", "Unable to load adapter " + name, e);
			return null;
		}
	}
}
