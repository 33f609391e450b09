package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.factory.AnimationFactory;
import com.adsmogo.util.CacheManager;
import com.adsmogo.util.JumpChecker;
import com.adsmogo.util.JumpListener;
import com.adsmogo.util.L;

import java.util.concurrent.TimeUnit;

/**
 * All data sources associated with the parent class, subclasses can jump to
 * implement their own data source.
 * 
 * 
 */
public class ConfigSource implements JumpListener {

	/** The layout. */
	protected AdsMogoLayout layout;

	/** The next source in the chain. */
	public ConfigSource next;
	ConfigSource expressHead;
	ConfigSource expressSecond;
	ConfigSource expressThird;

	ConfigSource standardHead;
	ConfigSource standardSecond;
	ConfigSource standardThird;
	ConfigSource offlineSource;

	/**
	 * Create a data source object.
	 * 
	 * @param adsMogoLayout
	 *            A subclass of AdsMogo container.
	 */
	public ConfigSource(AdsMogoLayout adsMogoLayout) {
		layout = adsMogoLayout;
	}

	/**
	 * Schedules the config refresh on the layout's scheduler.
	 */
	@Override
	public final void jump() {
		layout.scheduler.schedule(new RefreshConfigTask(this), 0,
				TimeUnit.SECONDS);
	}

	/**
	 * Starts loading the config from this source.
	 */
	public void start() {
		if(layout != null) {
			Activity activity = layout.activityReference.get();
			if (activity != null) {
				new JumpChecker().check(this, activity);
				return;
			}
		}
		L.e("AdsMOGO SDK", "activity is null");
	}

	/**
	 * The key of this layout's config in the memory cache and the kept copies.
	 */
	protected final String cacheKey() {
		return layout.configCenter.getAppid() + layout.configCenter.getAdType()
				+ layout.configCenter.getCountryCode();
	}

	/**
	 * Uses a loaded config: the layout's config list and the memory cache take it.
	 *
	 * @return false when there is no config
	 */
	protected final boolean useConfig(AdsMogoConfigData cd) {
		if (cd == null) {
			return false;
		}
		AdsMogoConfigCenter.configCache.put(cacheKey(), cd);
		layout.configCenter.adsMogoConfigDataList.add(cd);
		return true;
	}

	/**
	 * @return the config of the kept copy, or null
	 */
	protected final AdsMogoConfigData keptConfig() {
		Activity activity = layout.activityReference.get();
		String json = activity == null ? null : CacheManager.read(activity, cacheKey());
		return json == null ? null : AnimationFactory.parseConfig(json,
				layout.configCenter.getCountryCode());
	}
}
