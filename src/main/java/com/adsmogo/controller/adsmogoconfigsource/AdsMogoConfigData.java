package com.adsmogo.controller.adsmogoconfigsource;

import com.adsmogo.model.obj.Extra;

import java.util.ArrayList;

/**
 * This class holds all the data found in the embedded data key associated with
 * the Mogo ad server response for a request for advertisements.
 */
public class AdsMogoConfigData {

    /** The extra data. */
    private Extra extra = null;

    /** The data list. */
    private ArrayList dataList = null;

    /** The timestamp. */
    private String timestamp = "";

    /** The country code the config was loaded for. */
    private String cn = "";

    /**
     * Instantiates a new ads mogo config data.
     */
    public AdsMogoConfigData() {
	extra = new Extra();
	dataList = new ArrayList();
    }

    /**
     * Gets the data list.
     * 
     * @return the data list
     */
    public final ArrayList getDataList() {
	return dataList;
    }

    /**
     * Gets the extra.
     * 
     * @return the extra
     */
    public Extra getExtra() {
	return extra;
    }

    /**
     * Gets the timestamp.
     * 
     * @return the timestamp
     */
    public final String getTimestamp() {
	return timestamp;
    }

    /**
     * Sets the data list.
     * 
     * @param dataList
     *            the new data list
     */
    public final void setDataList(ArrayList dataList) {
	this.dataList = dataList;
    }

    /**
     * Sets the extra.
     * 
     * @param extra
     *            the new extra
     */
    public final void setExtra(Extra extra) {
	this.extra = extra;
    }

    /**
     * Sets the timestamp.
     * 
     * @param timestamp
     *            the new timestamp
     */
    public final void setTimestamp(String timestamp) {
	this.timestamp = timestamp;
    }

    /**
     * Gets the country code.
     * 
     * @return the country code
     */
    public final String getCn() {
	return cn;
    }

    /**
     * Sets the country code.
     * 
     * @param cn
     *            the new country code
     */
    public final void setCn(String cn) {
	this.cn = cn;
    }

}
