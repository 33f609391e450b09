package com.adsmogo.controller;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.model.obj.Ration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * Picks the rations of a round: a default request starts a new round with a pick by weight; each
 * retry after a failure gives the next ration of the round not tried yet, in priority order.
 */
public class RationManager {
	/** The rations with a weight, in priority order. */
	public final ArrayList<Ration> rationList = new ArrayList<Ration>();
	private final ArrayList<Ration> tried = new ArrayList<Ration>();
	private final Random random = new Random();

	public RationManager(AdsMogoConfigCenter configCenter) {
		AdsMogoConfigData configData = configCenter.adsMogoConfigDataList.getCurConfigData();
		if (configData != null) {
			for (Object o : configData.getDataList()) {
				Ration ration = (Ration) o;
				if (ration.weight > 0) {
					rationList.add(ration);
				}
			}
		}
		Collections.sort(rationList, new Comparator<Ration>() {
			@Override
			public int compare(Ration a, Ration b) {
				return a.priority - b.priority;
			}
		});
	}

	/**
	 * @param isDefault true for a new round, false for a retry after a failure
	 * @return the ration to request, or null once the round is used up
	 */
	public synchronized Ration nextRation(boolean isDefault) {
		if (isDefault) {
			tried.clear();
			double sum = 0;
			for (Ration ration : rationList) {
				sum += ration.weight;
			}
			double r = random.nextDouble() * sum;
			for (Ration ration : rationList) {
				r -= ration.weight;
				if (r < 0) {
					tried.add(ration);
					return ration;
				}
			}
			return null;
		}
		for (Ration ration : rationList) {
			if (!tried.contains(ration)) {
				tried.add(ration);
				return ration;
			}
		}
		return null;
	}
}
