/*
 * Paints the layout's background with Color.rgb of the bgRed, bgGreen and bgBlue values held in
 * the current config data's extra settings, as read at the moment refresh is called.
 */
package com.adsmogo.util;

import android.graphics.Color;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;

/**
 * Applies a loaded config to the layout: its background colour.
 */
public final class LayoutRefresher {
	private final AdsMogoLayout layout;

	public LayoutRefresher(AdsMogoLayout layout) {
		this.layout = layout;
	}

	public void refresh() {
		Extra extra = layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		layout.setBackgroundColor(Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue));
	}
}
