package com.adsmogo.model;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;

import java.util.ArrayList;

/**
 * The configs loaded for a layout; the last one added is the one in use.
 */
public class AdsMogoConfigDataList {
	private final ArrayList<AdsMogoConfigData> list = new ArrayList<AdsMogoConfigData>();

	public synchronized void add(AdsMogoConfigData configData) {
		list.add(configData);
	}

	public synchronized int size() {
		return list.size();
	}

	/**
	 * Gets the config in use.
	 *
	 * @return the config, or null before one is loaded
	 */
	public synchronized AdsMogoConfigData getCurConfigData() {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}
}
