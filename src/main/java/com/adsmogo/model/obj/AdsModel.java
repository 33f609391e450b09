package com.adsmogo.model.obj;

import android.view.ViewGroup;

/**
 * An ad view kept while rotation is stopped, with its size (-3 for sizeless).
 */
public class AdsModel {
	private int width;
	private int height;
	private ViewGroup adView;
	private int type;

	public AdsModel(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public ViewGroup getAdView() {
		return adView;
	}

	public void setAdView(ViewGroup adView) {
		this.adView = adView;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
