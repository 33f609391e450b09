/*
 * Turns the config server's JSON into AdsMogoConfigData and keeps the raw JSON in CacheManager.
 * parseConfig reads the optional extra object over the values Extra already holds, and reads each
 * entry of the required rations array into a Ration. cacheConfig stores the text under appid +
 * type + countryCode.
 */
package com.adsmogo.factory;

import android.app.Activity;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.CacheManager;
import com.adsmogo.util.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes config data from the config JSON (the layout is written down in the README) and keeps the
 * JSON for the next start.
 */
public final class AnimationFactory {

	private AnimationFactory() {
	}

	/**
	 * @return the config, or null when the JSON is not a config
	 */
	public static AdsMogoConfigData parseConfig(String json, String countryCode) {
		try {
			JSONObject config = new JSONObject(json);
			AdsMogoConfigData cd = new AdsMogoConfigData();
			cd.setTimestamp(config.optString("timestamp", ""));
			cd.setCn(countryCode);
			// Each key missing from extra keeps the value that cd.getExtra() already holds.
			JSONObject e = config.optJSONObject("extra");
			if (e != null) {
				Extra extra = cd.getExtra();
				extra.cycleTime = e.optInt("cycleTime", extra.cycleTime);
				extra.transition = e.optInt("transition", extra.transition);
				extra.closeAdOn = e.optInt("closeAdOn", extra.closeAdOn);
				extra.improveClick = e.optInt("improveClick", extra.improveClick);
				extra.bgRed = e.optInt("bgRed", extra.bgRed);
				extra.bgGreen = e.optInt("bgGreen", extra.bgGreen);
				extra.bgBlue = e.optInt("bgBlue", extra.bgBlue);
				extra.fgRed = e.optInt("fgRed", extra.fgRed);
				extra.fgGreen = e.optInt("fgGreen", extra.fgGreen);
				extra.fgBlue = e.optInt("fgBlue", extra.fgBlue);
			}
			// A missing rations array, or an entry without an int type, throws and makes the whole
			// parse return null.
			JSONArray rations = config.getJSONArray("rations");
			for (int i = 0; i < rations.length(); i++) {
				JSONObject r = rations.getJSONObject(i);
				Ration ration = new Ration();
				ration.nid = r.optString("nid", "");
				ration.type = r.getInt("type");
				ration.name = r.optString("name", "");
				ration.key = r.optString("key", "");
				// Weight defaults to 0, and RationManager leaves such rations out of the rotation.
				ration.weight = r.optDouble("weight", 0);
				// Without a priority the array index is used; for example, the third entry gets 2,
				// so the listed order holds.
				ration.priority = r.optInt("priority", i);
				ration.testmodel = r.optBoolean("testmodel", false);
				cd.getDataList().add(ration);
			}
			return cd;
		} catch (JSONException e) {
			L.e("AdsMOGO SDK", "Unable to parse config JSON", e);
			return null;
		}
	}

	/**
	 * Keeps the config JSON for the next start.
	 */
	public static void cacheConfig(Activity activity, String appid, String type,
			String countryCode, String json) {
		// The key is a plain concatenation: appid "a1", type "1" and code "CN" give "a11CN".
		CacheManager.keep(activity, appid + type + countryCode, json);
	}
}
