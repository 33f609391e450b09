package com.adsmogo.controller.adsmogoconfigsource;

import android.app.Activity;

import com.adsmogo.adview.AdsMogoLayout;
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

	ConfigSource chainA;
	ConfigSource chainB;
	ConfigSource chainC;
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
			Activity activity = (Activity) layout.activityReference.get();
			if (activity != null) {
				new JumpChecker().check(this, activity);
				return;
			}
		}
		L.e("AdsMOGO SDK", "activity is null");
	}
}
