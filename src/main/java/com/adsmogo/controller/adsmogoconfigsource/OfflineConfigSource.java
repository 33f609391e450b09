/*
 * Reads the "<appid>.config" asset through the layout's activity, picks one section of it by ad
 * type and country code, and parses that section with AnimationFactory. The result goes to
 * useConfig, which puts it in the memory cache and the layout's config list, and the section's
 * JSON is also stored through AnimationFactory.cacheConfig. If the layout, its activity or its
 * config center is missing, start returns without loading anything. A missing asset, unreadable
 * JSON, a missing section or a null country code is logged, and nothing is loaded.
 */
package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.factory.AnimationFactory;
import com.adsmogo.util.L;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents loading the config from an offline asset file.
 * 
 */
public final class OfflineConfigSource extends ConfigSource {

	/**
	 * Create a new OfflineConfigSource.
	 *
	 * @param adsMogoLayout            A reference to the implementing view
	 */
	public OfflineConfigSource(AdsMogoLayout adsMogoLayout) {
		super(adsMogoLayout);
	}

	/**
	 * Convert the incoming <code>InputStream</code> to a
	 * <code>String</code>.
	 *
	 * @param inputStream            The <code>InputStream</code> for the data
	 * @return The resulting <code>String</code>
	 */
	private static String readStream(InputStream inputStream) {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream), 8192);
		StringBuilder builder = new StringBuilder();
	      
	        // Each line gets a "\n" appended, so the result keeps the line breaks that readLine
	        // strips.
	        try {
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
			    builder.append(line + "\n");
			}
	        } catch (IOException e) {
			L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", e);
			// The finally block still runs, so the stream is closed before null is returned.
			return null;
	        } finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				L.e("AdsMOGO SDK", "Caught IOException in convertStreamToString()", e);
				// A return in finally replaces any pending result, so a failed close discards text
				// that was already read.
				return null;
			}
	        }
	        return builder.toString();	    
	    
	  }

	/**
	 * Loads the config from the "&lt;appid&gt;.config" asset file.
	 */
	@Override
	public final void start() {
		String data = null;
		try {
			L.v("AdsMOGO SDK", "read Offline File");
			if (layout == null) {
				L.i("AdsMOGO SDK", "AdsMogoConfigSourceOfflineFile refreshConfig adsMogoLayout is null");
				return;
			}
			Activity ownerActivity = layout.activityReference.get();
			if (ownerActivity == null) {
				L.i("AdsMOGO SDK",
						"AdsMogoConfigSourceOfflineFile refreshConfig activity is null");
				return;
			}
			if (layout.configCenter == null) {
				L.i("AdsMOGO SDK",
						"AdsMogoConfigSourceOfflineFile refreshConfig configCenter is null");
				return;
			}
			String appid = layout.configCenter.getAppid();
			int type = layout.configCenter.getAdType();
			// A missing asset throws IOException here, which the outer catch logs as "No Offline
			// File".
			InputStream is = ownerActivity.getAssets().open(appid+".config");
			data = readStream(is);
	        try {
	            // A null string from readStream makes this throw, and the exception ends in one of
	            // the two handlers below.
	            JSONObject json = new JSONObject(data);
				String countryCode =  layout.configCenter.getCountryCode();
	            JSONObject jsonObject = null;
	            // 128 is the full-screen ad type
	            if(type == 128){
	            	if(countryCode.equalsIgnoreCase("cn")){
	            		jsonObject = json.getJSONObject("fullscreen_cn");
	            	}else{
	            		jsonObject = json.getJSONObject("fullscreen_en");
	            	}
	            }else{
	            	if(countryCode.equalsIgnoreCase("cn")){
	            		jsonObject = json.getJSONObject("banner_cn");
	            	}else{
	            		jsonObject = json.getJSONObject("banner_en");
	            	}
	            }
	            if(!TextUtils.isEmpty(jsonObject.toString())){
		            AdsMogoConfigData cd = AnimationFactory.parseConfig(jsonObject.toString(), countryCode);
					// useConfig does nothing with a null result, but the section is still cached
					// below.
					useConfig(cd);
					// The activity reference is read again here, and a cleared reference only
					// skips the cache write.
					Activity activity = layout.activityReference.get();
					if (activity == null) {
						L.i("AdsMOGO SDK",
								"AdsMogoConfigCallService getConfigData activity is null");
					} else {
						AnimationFactory.cacheConfig(activity, appid, type+"", countryCode, jsonObject.toString());
					}
	            }
	            
	        } catch (JSONException e) {
	            // Log an error
	            L.e("AdsMOGO SDK",
	                    "Unable to parse response from JSON. This may or may not be fatal.",
	                    e);
	        } catch (NullPointerException e) {
	            // Log an error
	            L.e("AdsMOGO SDK",
	                    "Unable to parse response from JSON. This may or may not be fatal.",
	                    e);
	        }
		} catch (IOException e) {
			L.v("AdsMOGO SDK", "No Offline File");
		}
	}
}
