/*
 * Checks the web-API networks against answers registered per host. show registers the config,
 * starts a layout and waits for a received ad or a failed round, and then runs the main looper.
 * The helpers read the HTML loaded into the ad's WebView, read the link of the next started
 * activity and send a tap.
 */
package com.adsmogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adview.AdsMogoLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7: the web-API networks (types 21, 70, 33) and the full-screen dialog. */
@RunWith(RobolectricTestRunner.class)
public class WebApiAdapterTest extends AdTestSupport {
	/**
	 * Request path prefix for the type-21 network; each test appends its key and a comma.
	 */
	private static final String AC = "/a.htm?pv=1&sp=";

	private AdsMogoLayout show(String app, int adType, Recorder r, String... rations) throws Exception {
		server.answer("cfg.", "/config?appid=" + app, config(100, "", rations));
		AdsMogoLayout layout = showLayout(app, adType, false, r);
		// Either outcome ends the wait, so the failure test reaches its assertions instead of
		// timing out.
		waitFor("an answer", 10000, () -> r.calls.contains("failed") || !r.calls("receive").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		return layout;
	}

	private static String page(WebView web) {
		// Returns the HTML last passed to loadDataWithBaseURL, as recorded by Robolectric's
		// shadow.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static String opened(AdsMogoLayout layout) {
		// Takes the next started activity from the layout's activity, so each call consumes one.
		return shadowOf((Activity) layout.getContext()).getNextStartedActivity().getDataString();
	}

	private static void touch(AdsMogoLayout layout) {
		// An ACTION_DOWN at (1, 1), sent to the whole layout.
		layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void adChinaBannerTapOpensLinkAndLoadsCu() throws Exception {
		String cu = "http://img.adsmogo.test/cu";
		// The cu in the answer is URL-encoded, and the page's link must show it decoded.
		server.answer("amob.", AC + "ak,", "<ad>\n <type>img</type>\n <cu>http%3A%2F%2Fimg.adsmogo.test%2Fcu</cu>\n"
				+ " <img>http://img.adsmogo.test/a.png</img>\n</ad>");
		Recorder r = new Recorder();
		AdsMogoLayout layout = show("ac-app", 2, r, ration("n", 21, "AdChina", "ak", 1));
		assertEquals("receive AdChina", r.calls("receive").get(0));
		WebView web = layout.findViewById(100001);
		float d = layout.getResources().getDisplayMetrics().density;
		// The view is 320x48 dp in pixels, while the img tag keeps 320 and 48.
		assertEquals(Math.round(320 * d), web.getLayoutParams().width);
		assertEquals(Math.round(48 * d), web.getLayoutParams().height);
		assertTrue(page(web).endsWith("<a href='" + cu + "'><img width='320' height='48' src='http://img.adsmogo.test/a.png'></img></a>"));
		touch(layout);
		assertEquals("click AdChina", r.calls("click").get(0));
		// The client claims the cu link, the activity it starts opens it, and the cu is also
		// fetched from the server.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, cu));
		assertEquals(cu, opened(layout));
		waitFor("cu loaded", 5000, () -> server.received("img.").stream().anyMatch(q -> q.uri.equals("/cu")));
	}

	@Test
	public void adChinaFullScreenInAClosableDialog() throws Exception {
		// A txt answer whose %20 must show decoded in the page.
		server.answer("amob.", AC + "fk,", "<ad><type>txt</type><txt>Hello%20there</txt><cu>http://x.test/</cu></ad>");
		Recorder r = new Recorder();
		AdsMogoLayout layout = show("acf-app", 128, r, ration("n", 21, "AdChina", "fk", 1));
		assertEquals("receive AdChina", r.calls("receive").get(0));
		// Type 128 adds nothing to the layout; the dialog's content holds the WebView first and a
		// closing view second.
		assertNull(layout.findViewById(100001));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(page((WebView) content.getChildAt(0)).contains(">Hello there</p>"));
		content.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void adfonicShowsItsHtml() throws Exception {
		server.answer("api.adfonic.", "/ad?key=fk&size=320x50&ua=", "<b>Adfonic ad</b>");
		Recorder r = new Recorder();
		AdsMogoLayout layout = show("af-app", 2, r, ration("n", 70, "Adfonic", "fk", 1));
		assertEquals("receive Adfonic", r.calls("receive").get(0));
		assertTrue(page(layout.findViewById(100001)).endsWith("</style><b>Adfonic ad</b>"));
		// The ua parameter must be filled in, not left empty.
		assertFalse(server.received("api.adfonic.").get(0).uri.endsWith("ua="));
	}

	@Test
	public void type33ShowsItsAdAndAClickOpensTheLink() throws Exception {
		server.answer("api.ads33.", "/ad?key=sk&size=320x50", "{\"type\":\"txt\",\"txt\":\"Hi\",\"link\":\"http://x.test/l\"}");
		Recorder r = new Recorder();
		AdsMogoLayout layout = show("s-app", 2, r, ration("n", 33, "S", "sk", 1));
		assertEquals("receive S", r.calls("receive").get(0));
		assertTrue(page(layout.findViewById(100001)).contains(">Hi</p>"));
		touch(layout);
		assertEquals("http://x.test/l", opened(layout));
	}

	@Test
	public void eachFailureMovesOnUntilTheRoundFails() throws Exception {
		// Every answer is unusable: an empty body, a 500, an ad with no fields, cut-off XML, or an
		// img with no image; F's weight of 1000000 puts it first.
		server.answer("api.adfonic.", "/ad?key=e0", "").answer("amob.", AC + "e1,", "")
				.answer("amob.", AC + "e2,", 500, "<ad><type>img</type></ad>").answer("amob.", AC + "e3,", "<ad/>")
				.answer("amob.", AC + "e4,", "<ad><type>").answer("api.ads33.", "/ad?key=e5", "{\"type\":\"img\"}");
		Recorder r = new Recorder();
		show("fail-app", 2, r, ration("0", 70, "F", "e0", 1000000), ration("1", 21, "C1", "e1", 1),
				ration("2", 21, "C2", "e2", 1), ration("3", 21, "C3", "e3", 1), ration("4", 21, "C4", "e4", 1),
				ration("5", 33, "S", "e5", 1));
		// Each ration is requested once, in config order after F, and the round ends with a single
		// failed call.
		assertEquals(Arrays.asList("request F", "request C1", "request C2", "request C3", "request C4",
				"request S", "failed"), r.calls);
	}
}
