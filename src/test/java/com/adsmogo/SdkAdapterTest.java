/*
 * Checks the SDK-backed ad networks through the SDK classes on the test classpath. banner shows
 * one network's ad in a layout and checks the view's size and text, and fullScreen starts a
 * type-128 layout and checks the dialog that the SDK class shows. The other tests check that
 * refusals and an unknown type move rotation on, and that the adapters' request time-out reports
 * each hand-driven request as failed exactly once. Each helper uses its own app id, so configs
 * never clash.
 */
package com.adsmogo;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.sdk.GoogleAdMobAdsAdapter;
import com.adsmogo.adapters.sdk.GreystripeAdapter;
import com.adsmogo.adapters.sdk.InmobiSdkAdapter;
import com.adsmogo.adapters.sdk.MdotMAdapter;
import com.adsmogo.adapters.sdk.ZestAdzAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.Gender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 8: the SDK networks through their stand-ins, the request time-out, full-screen ads. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdapterTest extends AdTestSupport {

	private static String text(ViewGroup view) {
		// Returns the text of the view's first child, which must be a TextView.
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	/** A banner of the type: the stand-in's view, alone in the layout, at the size given. */
	private ViewGroup banner(int type, String key, String text, int width, int height) throws Exception {
		String app = "banner" + type;
		server.answer("cfg.", "/config?appid=" + app,
				config(100, ",\"fgGreen\":0,\"fgBlue\":0", ration("n", type, "Net", key, 1)));
		Recorder r = new Recorder();
		AdsMogoLayout layout = showLayout(app, 2, false, r);
		waitFor("banner", 10000, () -> !r.calls("receive").isEmpty());
		// Runs pending main-looper tasks, so views added after the callback are in place before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("request Net", "receive Net"), r.calls);
		ViewGroup ad = layout.findViewById(100001);
		// The layout must hold only this one ad view.
		assertEquals(1, layout.getChildCount());
		assertEquals(width, ad.getLayoutParams().width);
		assertEquals(height, ad.getLayoutParams().height);
		assertEquals(text, text(ad));
		return ad;
	}

	/** Ad type 128 through startFullAD: the stand-in SDK shows the ad, and no other ad follows. */
	private void fullScreen(int type, String text) throws Exception {
		String app = "full" + type;
		server.answer("cfg.", "/config?appid=" + app, config(1, "", ration("n", type, "Full", "fk", 1)));
		Recorder r = new Recorder();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdsMogoLayout layout = new AdsMogoLayout(activity, app, 128, false);
		layout.setAdsMogoListener(r);
		layout.startFullAD(activity);
		layout.getViewRootImpl().dispatchAppVisibility(true);
		waitFor("full-screen ad", 10000, () -> !r.calls("receive").isEmpty());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog shows the SDK's label followed by the key fk; DfpInterstitialAd, for example,
		// sets "Google interstitial " plus the key.
		assertEquals(text + " fk", text(dialog.findViewById(android.R.id.content)));
		// Waits 2.5 s, more than two 1 s cycles, and then checks that no second request came, so a
		// full-screen ad ends rotation.
		long end = System.currentTimeMillis() + 2500;
		waitFor("two cycles", 5000, () -> System.currentTimeMillis() > end);
		assertEquals(Arrays.asList("request Full", "receive Full"), r.calls);
	}

	@Test
	public void adMobBannerCarriesTheTargetingAndItsInterstitialShows() throws Exception {
		// Targeting is static, so the gender is reset in finally to keep it out of later tests;
		// the AdView text then reads key, gender and keyword set.
		AdsMogoTargeting.setGender(Gender.FEMALE);
		AdsMogoTargeting.addKeyword("golf");
		try {
			banner(1, "ak", "Google ad ak FEMALE [golf]", WRAP_CONTENT, WRAP_CONTENT);
		} finally {
			AdsMogoTargeting.setGender(null);
		}
		fullScreen(1, "Google interstitial");
	}

	@Test
	public void greystripeBannerAndFullScreen() throws Exception {
		// The Greystripe banner is 320x48 dp in pixels, so density 1.5 gives 480x72.
		float d = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		banner(7, "gk", "Greystripe ad gk", Math.round(320 * d), Math.round(48 * d));
		fullScreen(7, "Greystripe full-screen ad");
	}

	@Test
	public void mdotMBannerInTheConfigColours() throws Exception {
		ViewGroup ad = banner(12, "mk", "MdotM ad mk", WRAP_CONTENT, WRAP_CONTENT);
		assertEquals(Color.RED, ((TextView) ad.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void inMobiBannerAndFullScreen() throws Exception {
		banner(18, "ik", "InMobi ad ik", WRAP_CONTENT, WRAP_CONTENT);
		fullScreen(18, "InMobi interstitial");
	}

	@Test
	public void zestAdzBanner() throws Exception {
		banner(20, "zk", "ZestADZ ad zk", WRAP_CONTENT, WRAP_CONTENT);
	}

	@Test
	public void refusalsAndAnUnknownTypeMoveOnToTheNextRation() throws Exception {
		// U has the unknown type 99 and weight 1000000, so it is nearly always tried first and
		// leaves no request call. A through Z have empty keys and are refused in turn, until Zest,
		// with key zk, gets an ad.
		server.answer("cfg.", "/config?appid=refuse-app", config(100, "", ration("0", 99, "U", "k", 1000000),
				ration("1", 1, "A", "", 1), ration("2", 7, "G", "", 1), ration("3", 12, "M", "", 1),
				ration("4", 18, "I", "", 1), ration("5", 20, "Z", "", 1), ration("6", 20, "Zest", "zk", 1)));
		Recorder r = new Recorder();
		showLayout("refuse-app", 2, false, r);
		waitFor("the last ration's ad", 10000, () -> !r.calls("receive").isEmpty());
		assertEquals(Arrays.asList("request A", "request G", "request M", "request I", "request Z",
				"request Zest", "receive Zest"), r.calls);
	}

	@Test
	public void theTimeOutFailsARequestOnceAndTheLateAnswerReportsNothing() throws Exception {
		server.answer("cfg.", "/config?appid=timer-app", config(100, "", ration("0", 20, "Z", "", 1)));
		Recorder r = new Recorder();
		AdsMogoLayout layout = showLayout("timer-app", 2, false, r);
		// Waits for the first round to fail, since the ZestAdz ration has no key; with a 100 s
		// cycle, rotation then stays idle while the adapters are driven by hand.
		waitFor("the config", 10000, () -> r.calls.contains("failed"));
		// It is synchronized because this thread reads it while the callbacks add to it.
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		AdsMogoCoreListener listener = new AdsMogoCoreListener() {
			public void requestAdFail(ViewGroup adView) {
				got.add("fail");
			}

			public void requestAdSuccess(ViewGroup adView, int type) {
				got.add("ad");
			}

			public void requestAdSuccess(ViewGroup adView, int type, int width, int height) {
				got.add("ad");
			}
		};
		// A bare Ration with only a key, shared by all five adapters along with one listener.
		Ration ration = new Ration();
		ration.key = "tk";
		for (AdsMogoAdapter adapter : new AdsMogoAdapter[] { new GoogleAdMobAdsAdapter(layout, ration),
				new GreystripeAdapter(layout, ration), new MdotMAdapter(layout, ration),
				new InmobiSdkAdapter(layout, ration), new ZestAdzAdapter(layout, ration) }) {
			adapter.setAdsMogoCoreListener(listener);
			adapter.handle();
		}
		// One second short of REQUEST_TIMEOUT, nothing may be reported yet; answers that the SDK
		// classes post to the main looper wait for the idle below.
		Thread.sleep(AdsMogoAdapter.REQUEST_TIMEOUT * 1000 - 1000);
		assertTrue(got.isEmpty());
		// Polls for up to 100 x 50 ms for the five time-out failures.
		for (int i = 0; got.size() < 5 && i < 100; i++) {
			Thread.sleep(50);
		}
		// The posted SDK answers run now and must add nothing, so the list must end as exactly
		// five fails.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.nCopies(5, "fail"), got);
	}
}
