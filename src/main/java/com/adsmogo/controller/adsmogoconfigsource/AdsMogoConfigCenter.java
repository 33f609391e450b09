package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.AdsMogoConfigDataList;

import java.util.Hashtable;

/**
 * The Class AdsMogoConfigCenter is adsmogo config data center . Mainly stored
 * cache single config data and Config data list, etc.
 */
public class AdsMogoConfigCenter {

	/** The config cache. */
	public static Hashtable configCache = new Hashtable();

	/** The config data list. */
	public AdsMogoConfigDataList adsMogoConfigDataList = new AdsMogoConfigDataList();

	/** The app identifier. */
	private String appid;

	/** The ad type. */
	private int adType;

	/** The png size. */
	private int pngSize;

	/** Have been send data. */
	private boolean sendDataed = false;
	
	private String countryCode;
	
	private boolean expressMode;
	
	private String cityName;
	
	private String latitudeAndlongitude;

	/**
	 * Gets the ad type.
	 *
	 * @return the ad type
	 */
	public int getAdType() {
		return adType;
	}

	/**
	 * Gets the appid.
	 *
	 * @return the appid
	 */
	public String getAppid() {
		return appid;
	}

	/**
	 * Gets the png size.
	 *
	 * @return the png size
	 */
	public int getPngSize() {
		return pngSize;
	}

	/**
	 * Checks if is have been send data.
	 *
	 * @return true, if is have been send data
	 */
	public boolean isSendDataed() {
		return sendDataed;
	}
	
	/**
	 * Sets the ad type.
	 *
	 * @param adType
	 *            the new ad type
	 */
	public void setAdType(int adType) {
		this.adType = adType;
	}

	/**
	 * Sets the appid.
	 *
	 * @param appid
	 *            the new appid
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	/**
	 * Sets the png size.
	 *
	 * @param pngSize
	 *            the new png size
	 */
	public void setPngSize(int pngSize) {
		this.pngSize = pngSize;
	}

	/**
	 * Sets the send dataed.
	 *
	 * @param sendDataed the new send dataed
	 */
	public void setSendDataed(boolean sendDataed) {
		this.sendDataed = sendDataed;
	}

	/**
	 * Gets the country code.
	 *
	 * @return the country code
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * Sets the country code.
	 *
	 * @param countryCode the new country code
	 */
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	/**
	 * Checks if is express mode.
	 *
	 * @return true, if is express mode
	 */
	public boolean isExpressMode() {
		return expressMode;
	}

	/**
	 * Sets the express mode.
	 *
	 * @param expressMode the new express mode
	 */
	public void setExpressMode(boolean expressMode) {
		this.expressMode = expressMode;
	}

	/**
	 * Gets the city name.
	 *
	 * @return the city name
	 */
	public String getCityName() {
		return cityName;
	}

	/**
	 * Sets the city name.
	 *
	 * @param cityName the new city name
	 */
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * Gets the latitude andlongitude.
	 *
	 * @return the latitude andlongitude
	 */
	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	/**
	 * Sets the latitude andlongitude.
	 *
	 * @param latitudeAndlongitude the new latitude andlongitude
	 */
	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}
}
