/*
 * Exercises custom ads fetched from the custom-ad host. Each test registers a config whose rations
 * point at ad answers, shows a layout, and checks the view, the click's intent, dialog or
 * download, the count reports and the records kept. Reflection reads private adapter and activity
 * fields to reach the WebView that a page ad or the link page loads into. Robolectric shadows
 * capture started activities and services, dialogs and installed packages. The last tests check
 * the c header of custom requests and the CountService that reports an install.
 */
package com.adsmogo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.adsmogo.adapters.api.PublicCustomAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.controller.service.CountService;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;

/** Issue 5: custom ads fetched from the custom-ad server, shown, clicked and downloaded. */
@RunWith(RobolectricTestRunner.class)
public class CustomAdTest extends AdTestSupport {
	static final String IMG = "http://img.adsmogo.test/b.png", LINK = "http://img.adsmogo.test/a.apk";

	@Before
	public void answers() throws Exception {
		// The image body is served from a temporary file.
		File png = File.createTempFile("ad-", ".png");
		Files.write(png.toPath(), png());
		server.answer("img.", "/b.png", png).answer("img.", "/a.apk", "APK");
	}

	/**
	 * Arguments in order: ad_type, then img_url (reused as AppIcon through %2$s), redirect_url
	 * fixed to LINK, ad_text, link_type, launch_type, al and pn.
	 */
	static String ad(int type, String img, String text, int link, int launch, int al, String pn) {
		return String.format("{\"ad_type\":%d,\"cid\":\"77\",\"img_url\":\"%s\",\"AppIcon\":\"%2$s\",\"AppName\":"
				+ "\"App\",\"redirect_url\":\"%s\",\"AppDes\":\"Des\",\"ad_text\":\"%s\",\"link_type\":%d,"
				+ "\"launch_type\":%d,\"AppImage\":[],\"al\":%d,\"pn\":\"%s\"}",
				type, img, LINK, text, link, launch, al, pn);
	}

	/** A layout whose config has a type-27 ration for each custom ad, the first picked first. */
	AdsMogoLayout show(String id, boolean wait, String extra, Recorder r, String... ads) throws Exception {
		String[] rations = new String[ads.length];
		for (int i = 0; i < ads.length; i++) {
			// Ration 0 weighs 999999 against 1 for each other ration, so it is picked first.
			// Ration i is named Ai and fetches with key ki.
			rations[i] = ration("n", 27, "A" + i, "k" + i, i == 0 ? 999999 : 1);
			server.answer("cus.", "/mogo?appid=" + id + "&key=k" + i, ads[i]);
		}
		server.answer("cfg.", "/config?appid=" + id, config(600, extra, rations));
		// A banner (adType 2) in standard mode. With wait false, the caller polls for its own
		// condition.
		AdsMogoLayout l = showLayout(id, 2, false, r);
		if (wait) {
			waitFor("ad", 10000, () -> r.calls("receive").size() > 0);
		}
		return l;
	}

	static void touch(View v, int action) {
		// One event of the given action at (1, 1) with times 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/**
	 * Looks up only fields declared by the object's own class; a field of a superclass is not
	 * found.
	 */
	static Object f(Object o, String name) throws Exception {
		Field field = o.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(o);
	}

	static Intent next(Activity a) throws Exception {
		Intent[] i = new Intent[1];
		// The one-slot array carries the intent out of the lambda while the loop polls for an
		// activity start.
		waitFor("intent", 10000, () -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	static void assertInstaller(Activity a) throws Exception {
		Intent i = next(a);
		assertEquals("application/vnd.android.package-archive", i.getType());
		// The installer intent points at a file holding the downloaded body, APK.
		assertEquals("APK", new String(Files.readAllBytes(new File(i.getData().getPath()).toPath())));
	}

	@Test
	public void downloadAdIsShownAndItsClickDownloadsCountsAndRecords() throws Exception {
		Recorder r = new Recorder();
		// An image ad (ad_type 1) with link_type 2, launch_type 2, al 1 and package com.x.app,
		// which makes a download.
		AdsMogoLayout l = show("job", true, "", r, ad(1, IMG, "", 2, 2, 1, "com.x.app"));
		ImageView image = (ImageView) ((ViewGroup) l.findViewById(100001)).getChildAt(0);
		assertNotNull(image.getDrawable());
		touch(l, MotionEvent.ACTION_DOWN);
		Activity a = l.activityReference.get();
		assertInstaller(a);
		assertEquals(Arrays.asList("click A0"), r.calls("click"));
		waitFor("click count", 10000, () -> server.received("count.").stream().anyMatch(q -> q.uri.startsWith(
				"/click?appid=job&nid=77&type=27") && q.uri.endsWith("&download=1")));
		Intent s = shadowOf(a).getNextStartedService();
		assertEquals(CountService.class.getName(), s.getComponent().getClassName());
		// The extras joined by spaces: package com.x.app, appid job, cid 77 from the answer, and
		// type 27.
		assertEquals("com.x.app job 77 27", s.getStringExtra("package_name") + " " + s.getStringExtra("appid")
				+ " " + s.getStringExtra("cid") + " " + s.getStringExtra("type"));
		// This is RepeatCheck's preferences file. With com.x.app marked, isAppRepeated reports
		// true for that package later.
		assertTrue(a.getSharedPreferences("adsmogo_downloads", 0).getBoolean("com.x.app", false));
	}

	@Test
	public void badAnswersFailAndTheNextRationFollows() throws Exception {
		// Installs com.installed so that the answer which downloads it is among those expected to
		// fail.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.installed";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
		Recorder r = new Recorder();
		// The answers in order are ad_type 5, an image URL the server does not serve, an empty
		// object, a download of the installed package, types 6 and 7 with empty fields, and
		// finally a type 2 image-and-text ad. All but the last fail, and each failure moves on to
		// the next ration.
		AdsMogoLayout l = show("bad", true, ",\"bgRed\":1,\"bgGreen\":2,\"bgBlue\":3,\"fgRed\":4,\"fgGreen\":5,\"fgBlue\":6", r,
				ad(5, IMG, "", 1, 1, 0, ""), ad(1, "http://img.adsmogo.test/none.png", "", 1, 1, 0, ""), "{}",
				ad(1, IMG, "", 2, 2, 0, "com.installed"), ad(6, "", "", 1, 1, 0, ""), ad(7, "", "", 1, 1, 0, ""),
				ad(2, IMG, "Hi", 1, 1, 0, ""));
		List<String> requests = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			requests.add("request A" + i);
		}
		// Each ration is requested once, A0 through A6 in order, and only A6 is received.
		assertEquals(requests, r.calls("request"));
		assertEquals(Arrays.asList("receive A6"), r.calls("receive"));
		ViewGroup v = (ViewGroup) l.findViewById(100001);
		// The extra's bg values 1, 2, 3 colour the ad container and its fg values 4, 5, 6 colour
		// the text. Child 1 is the image and child 2 the text.
		assertEquals(Color.rgb(1, 2, 3), ((ColorDrawable) v.getBackground()).getColor());
		assertNotNull(((ImageView) v.getChildAt(1)).getDrawable());
		TextView text = (TextView) v.getChildAt(2);
		assertEquals("Hi", text.getText().toString());
		assertEquals(Color.rgb(4, 5, 6), text.getCurrentTextColor());
	}

	@Test
	public void htmlAndGifAreShownOnceLoaded() throws Exception {
		// t 6 is an HTML ad whose ad_text is loaded as page data. t 7 is a GIF ad whose page
		// embeds img_url in an img tag.
		for (int t = 6; t <= 7; t++) {
			Recorder r = new Recorder();
			AdsMogoLayout l = show("page" + t, false, "", r, ad(t, IMG, "<b>hi</b>", 1, 1, 0, ""));
			WebView[] w = new WebView[1];
			waitFor("web view", 10000, () -> {
				try {
					// Reaches the layout's core, then its adapterMap, then the first adapter's
					// currentWebView. The condition is false while any of them is not there yet.
					return (w[0] = (WebView) f(((Map<?, ?>) f(f(l, "core"), "adapterMap")).values().iterator()
							.next(), "currentWebView")) != null;
				} catch (Exception e) {
					return false;
				}
			});
			assertTrue(t == 6 ? shadowOf(w[0]).getLastLoadDataWithBaseURL().data.equals("<b>hi</b>")
					: shadowOf(w[0]).getLastLoadData().data.contains("<img src=\"" + IMG + "\""));
			// Nothing is reported as received until the page finishes. Calling onPageFinished by
			// hand puts the web view in the container and reports it once.
			assertTrue(r.calls("receive").isEmpty());
			shadowOf(w[0]).getWebViewClient().onPageFinished(w[0], "");
			waitFor("shown", 10000, () -> l.findViewById(100001) == w[0]);
			assertEquals(1, r.calls("receive").size());
			// a link tapped in the page opens and counts
			assertTrue(shadowOf(w[0]).getWebViewClient().shouldOverrideUrlLoading(w[0], "http://x.test/"));
			assertEquals("http://x.test/", next(l.activityReference.get()).getDataString());
			assertEquals(1, r.calls("click").size());
		}
	}

	@Test
	public void aClickOpensTheLinkByItsType() throws Exception {
		for (int t = 1; t <= 5; t++) {
			Recorder r = new Recorder();
			AdsMogoLayout l = show("link" + t, true, "", r, ad(1, IMG, "", t, 1, 0, ""));
			touch(l, MotionEvent.ACTION_DOWN);
			Activity a = l.activityReference.get();
			Intent i = shadowOf(a).getNextStartedActivity();
			if (t == 1) {
				assertEquals(LINK, i.getStringExtra("link"));
				assertTrue(r.calls("click").isEmpty());
				AdsMogoWebView web = Robolectric.buildActivity(AdsMogoWebView.class, i).setup().get();
				WebView w = (WebView) f(web, "webView");
				shadowOf(w).getWebViewClient().onPageFinished(w, LINK);
			} else if (t == 2) {
				assertNull(i);
				Dialog d = ShadowDialog.getLatestDialog();
				// The content's first child is a top row whose child 1 is the app name and child 2
				// the close control. Content children 1 and 3 are the description and the Download
				// label.
				ViewGroup content = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
				ViewGroup top = (ViewGroup) content.getChildAt(0);
				assertEquals("App Des Download", ((TextView) top.getChildAt(1)).getText() + " "
						+ ((TextView) content.getChildAt(1)).getText() + " " + ((TextView) content.getChildAt(3)).getText());
				// ACTION_UP on the close control dismisses the dialog and reports "dialog closed"
				// with no click.
				touch(top.getChildAt(2), MotionEvent.ACTION_UP);
				assertFalse(d.isShowing());
				assertEquals(Arrays.asList("dialog closed"), r.calls("dialog"));
				continue;
			} else {
				// For t 3 the array gives null, and string concatenation turns both that and the
				// intent's null type into "null".
				assertEquals(Intent.ACTION_VIEW + LINK + new String[] {null, "video/*", "audio/*"}[t - 3],
						i.getAction() + i.getDataString() + i.getType());
			}
			assertEquals(Arrays.asList("click A0"), r.calls("click"));
		}
	}

	@Test
	public void theDownloadDialogAsksFirstInTheCountrysLanguage() throws Exception {
		Recorder r = new Recorder();
		AdsMogoLayout l = show("ask", true, "", r, ad(1, IMG, "", 2, 2, 0, "com.y"));
		// With downloadIsShowDialog set, a download click asks before starting.
		l.downloadIsShowDialog = true;
		touch(l, MotionEvent.ACTION_DOWN);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The default country gives the English title Message and a Cancel button. Cancelling
		// leaves no click.
		assertEquals("Message Cancel", shadowOf(d).getTitle() + " " + d.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("dismissed", 5000, () -> !d.isShowing());
		assertTrue(r.calls("click").isEmpty());
		// Country code cn switches the dialog to Chinese. Confirming there starts the installer
		// and reports the click.
		l.configCenter.setCountryCode("cn");
		touch(l, MotionEvent.ACTION_DOWN);
		AlertDialog cn = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示 确定要下载吗? 确认 取消", shadowOf(cn).getTitle() + " " + shadowOf(cn).getMessage() + " "
				+ cn.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " "
				+ cn.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		cn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertInstaller(l.activityReference.get());
		assertEquals(Arrays.asList("click A0"), r.calls("click"));
	}

	@Test
	public void typeTwentySevenRequestsCarryTheSignature() throws Exception {
		AdsMogoLayout l = showLayout("sig", 2, false, new Recorder());
		waitFor("config center", 5000, () -> l.configCenter != null);
		// Type 27 goes to /mogo with a c header and type 48 goes to /premium without one. Neither
		// request has a registered answer, and fetchCustom returns null.
		for (int t : new int[] {27, 48}) {
			Ration ration = new Ration();
			ration.type = t;
			assertNull(new PublicCustomAdapter(l, ration).fetchCustom("kk", t));
		}
		List<String> got = new ArrayList<String>();
		for (AdServer.Request q : server.received("cus.")) {
			// For sig's requests, keeps the path without its query, followed by the c header.
			if (q.uri.contains("appid=sig&")) got.add(q.uri.replaceAll("\\?.*", "") + " " + q.headers.getFirst("c"));
		}
		Activity a = l.activityReference.get();
		// The c header is convertToHex of this concatenation: appid sig, 1, the country code, 2,
		// the network type, the device ID, key kk and a fixed string.
		assertEquals(Arrays.asList("/mogo " + AdsMogoUtilTool.convertToHex("sig1" + l.configCenter.getCountryCode()
				+ "2" + GetUserInfo.getNetworkType(a) + GetUserInfo.getDeviceID(a) + "kkSIGN_SECRET_PLACEHOLDER"),
				"/premium null"), got);
		// Pins convertToHex to a fixed 32-character hex result for "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AdsMogoUtilTool.convertToHex("abc"));
	}

	@Test
	public void countServiceReportsTheInstallOnceInstalledThenStops() throws Exception {
		// Each of these extras carries the first two letters of its key, so appid gives ap and
		// country gives co. That lets the install URL be checked field by field.
		Intent i = new Intent().putExtra("package_name", "com.z").putExtra("package_time", System.currentTimeMillis());
		for (String k : new String[] {"appid", "cid", "uuid", "country", "adtype", "type", "actype"}) {
			i.putExtra(k, k.substring(0, 2));
		}
		CountService s = Robolectric.buildService(CountService.class, i.putExtra("secondDomain", "adsmogo."))
				.create().startCommand(0, 1).get();
		// After half a second without the package installed, the service is still running.
		Thread.sleep(500);
		assertFalse(shadowOf(s).isStoppedBySelf());
		PackageInfo p = new PackageInfo();
		p.packageName = "com.z";
		// Once com.z is installed, the service sends /install with those values and stops itself
		// within 15 s.
		shadowOf(s.getPackageManager()).installPackage(p);
		waitFor("stop", 15000, () -> shadowOf(s).isStoppedBySelf());
		assertTrue(server.received("count.").stream().anyMatch(q -> q.uri.equals(
				"/install?appid=ap&cid=ci&pn=com.z&uuid=uu&cc=co&adtype=ad&type=ty&actype=ac")));
	}
}
