package com.adsmogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 2: a banner layout in standard mode shows the server's ads and rotates them. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest extends AdTestSupport {

	@Test
	public void showsTheFirstAdThenTheNextAfterCycleTime() throws Exception {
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
		String first = listener.calls("receive").get(0).substring(8);
		assertEquals("request " + first, listener.calls("request").get(0));
		ViewGroup adView = (ViewGroup) layout.findViewById(100001);
		assertTrue(adView != null && adView.getChildCount() > 0);
		if (first.equals("Custom")) {
			assertTrue(adView.getChildAt(0) instanceof ImageView);
		}
		waitFor("next ad", 10000, () -> listener.calls("receive").size() >= 2);
	}
}
