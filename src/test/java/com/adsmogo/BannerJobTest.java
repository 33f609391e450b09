/*
 * Runs a standard-mode banner end to end against the local server. The config holds two equally
 * weighted rations, and a custom-ad answer and its image are registered. The test expects a first
 * ad, then a second one after the one-second cycle. A second test shows a layout, stops it and
 * destroys its activity, then forces garbage collection to prove that nothing in the SDK still
 * holds the activity.
 */
package com.adsmogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ImageView;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 2: a banner layout in standard mode shows the server's ads and rotates them. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest extends AdTestSupport {

	@Test
	public void showsTheFirstAdThenTheNextAfterCycleTime() throws Exception {
		// cycleTime 1 makes the rotation fast enough for a 10 s wait. The 50/50 weights let either
		// ration come first, so the test accepts either name.
		server.answer("cfg.", "/config?appid=banner-app", config(1, "",
				ration("c1", 27, "Custom", "ck", 50), ration("g1", 1, "AdMob", "gk", 50)));
		server.answer("cus.", "/mogo?appid=banner-app&key=ck", "{\"ad_type\":1,\"cid\":\"77\","
				+ "\"img_url\":\"http://img.adsmogo.test/b.png\",\"AppIcon\":\"\",\"AppName\":\"A\","
				+ "\"redirect_url\":\"http://img.adsmogo.test/land\",\"AppDes\":\"\",\"ad_text\":\"\","
				+ "\"link_type\":1,\"launch_type\":1,\"AppImage\":[],\"al\":0,\"pn\":\"\"}");
		server.answer("img.", "/b.png", 200, png());
		Recorder listener = new Recorder();
		AdsMogoLayout layout = showLayout("banner-app", 2, false, listener);

		waitFor("first ad", 10000, () -> listener.calls("receive").size() >= 1);
		// substring(8) drops the "receive " prefix, so "receive Custom" gives "Custom". The first
		// request must name that same ration.
		String first = listener.calls("receive").get(0).substring(8);
		assertEquals("request " + first, listener.calls("request").get(0));
		ViewGroup adView = (ViewGroup) layout.findViewById(100001);
		assertTrue(adView != null && adView.getChildCount() > 0);
		// Only the custom ration is known to put an ImageView first in the container. For the
		// other ration the test checks just that the container has a child.
		if (first.equals("Custom")) {
			assertTrue(adView.getChildAt(0) instanceof ImageView);
		}
		// A second receive proves that the rotation timer fired.
		waitFor("next ad", 10000, () -> listener.calls("receive").size() >= 2);
	}

	@Test
	public void aDestroyedActivityIsNotKeptByItsLayout() throws Exception {
		// cycleTime 100 keeps any rotation out of the test's run.
		server.answer("cfg.", "/config?appid=gone-app", config(100, "", ration("g1", 1, "AdMob", "gk", 1)));
		WeakReference<Activity> activity = showAndDestroy(new Recorder());
		// Runs up to 50 collections 20 ms apart and stops early once the reference clears.
		// Anything still holding the activity keeps it set, and the assert fails.
		for (int i = 0; i < 50 && activity.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(activity.get());
	}

	/** An app's activity that shows a banner, then is destroyed; only a weak reference to it is left. */
	private WeakReference<Activity> showAndDestroy(Recorder listener) throws Exception {
		// Built here rather than through showLayout, so the base class keeps no reference to this
		// controller or layout. Only locals of this frame hold them.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		AdsMogoLayout layout = new AdsMogoLayout(controller.get(), "gone-app", 2, false);
		layout.setAdsMogoListener(listener);
		controller.get().setContentView(layout);
		controller.start().resume().visible();
		layout.getViewRootImpl().dispatchAppVisibility(true);
		waitFor("an ad", 10000, () -> listener.calls("receive").size() >= 1);
		layout.clearThread();
		controller.pause().stop().destroy();
		// Once this method returns, the activity is reachable only through this weak reference.
		return new WeakReference<Activity>(controller.get());
	}
}
