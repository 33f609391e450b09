/*
 * Checks AdsMogoWebView, the activity opened with a link extra, through Robolectric shadows of its
 * WebView and its private fields, which are read by reflection. Toolbar buttons are pressed by id,
 * and press checks that the background swaps while a button is held. Page events are fed to the
 * WebView's client by hand. The static adapter field is set in one test and reset at its end.
 */
package com.adsmogo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.model.obj.Ration;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: the in-app browser that a custom ad's click opens. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest extends AdTestSupport {
	static final String LINK = "http://img.adsmogo.test/page";

	/**
	 * Reads private fields by name, so a renamed field fails here with NoSuchFieldException.
	 */
	static Field f(String name) throws Exception {
		Field field = AdsMogoWebView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static Object get(AdsMogoWebView a, String name) throws Exception {
		return f(name).get(a);
	}

	static AdsMogoWebView open(String link) {
		return Robolectric.buildActivity(AdsMogoWebView.class, new Intent().putExtra("link", link)).setup().get();
	}

	/** A press on a toolbar button: the pressed background while down, the action on release. */
	static boolean press(AdsMogoWebView a, int id) throws Exception {
		View v = a.findViewById(id);
		// handled says whether the button took the touch; a handled button must show
		// barBackgroundPressed while down, and every button must go back to barBackground on
		// release.
		boolean handled = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertSame(get(a, handled ? "barBackgroundPressed" : "barBackground"), v.getBackground());
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertSame(get(a, "barBackground"), v.getBackground());
		return handled;
	}

	@Test
	public void loadsTheLinkShowsProgressAndReportsTheLoadedPageOnce() throws Exception {
		int[] completed = {0};
		// adapter is static and is reset to null at the end; only onPageComplete counts anything.
		AdsMogoWebView.adapter = new AdsMogoAdapter(null, new Ration()) {
			public void handle() {
			}

			public void finish() {
			}

			public Ration click() {
				return null;
			}

			public void onPageComplete() {
				completed[0]++;
			}
		};
		AdsMogoWebView a = open(LINK);
		WebView w = (WebView) get(a, "webView");
		View bar = (View) get(a, "toolbar");
		WebViewClient client = shadowOf(w).getWebViewClient();
		assertEquals(LINK, shadowOf(w).getLastLoadedUrl());
		// At 30 % of the load, the toolbar is shown, id 3 is absent and id 6 takes presses; the
		// next test shows 6 stopping a load.
		client.onPageStarted(w, LINK, null);
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 30);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertNull(a.findViewById(3));
		assertTrue(press(a, 6));
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 100);
		client.onPageFinished(w, LINK);
		// After the load, the bar hides and 6 is gone, and back (1) and forward (2) refuse presses
		// with no history; onPageComplete has run once.
		assertEquals(View.GONE, bar.getVisibility());
		assertNull(a.findViewById(6));
		assertFalse(press(a, 1));
		assertFalse(press(a, 2));
		assertEquals(1, completed[0]);
		// a link followed in the page: back turns active, and the page is reported only once
		assertFalse(client.shouldOverrideUrlLoading(w, LINK + "2"));
		shadowOf(w).pushEntryToHistory(LINK);
		shadowOf(w).pushEntryToHistory(LINK + "2");
		client.onPageFinished(w, LINK + "2");
		assertEquals(1, completed[0]);
		assertTrue(press(a, 1));
		// The back press calls goBack once, and after the next finish forward becomes active.
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		client.onPageFinished(w, LINK);
		assertTrue(press(a, 2));
		assertEquals(1, shadowOf(w).getGoForwardInvocations());
		AdsMogoWebView.adapter = null;
	}

	@Test
	public void toolbarButtonsActOnThePage() throws Exception {
		AdsMogoWebView a = open(LINK);
		WebView w = (WebView) get(a, "webView");
		shadowOf(w).getWebViewClient().onPageFinished(w, LINK);
		// Button 3 reloads the page.
		press(a, 3);
		assertEquals(1, shadowOf(w).getReloadInvocations());
		boolean[] stopped = {false};
		// Swaps the webView field for a subclass that records stopLoading; page events still go
		// through the old view's client, while the stop button acts on the field.
		f("webView").set(a, new WebView(a) {
			public void stopLoading() {
				stopped[0] = true;
			}
		});
		shadowOf(w).getWebViewClient().onPageStarted(w, LINK, null);
		press(a, 6);
		assertTrue(stopped[0]);
		// Button 4 shares the link through a chooser as EXTRA_TEXT, and button 5 finishes the
		// activity.
		press(a, 4);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(LINK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		assertFalse(a.isFinishing());
		press(a, 5);
		assertTrue(a.isFinishing());
	}

	@Test
	public void phoneAndStoreLinksLeaveTheBrowser() throws Exception {
		// A tel link dials and finishes at once.
		AdsMogoWebView a = open("tel:123");
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + "tel:123", dial.getAction() + dial.getDataString());
		assertTrue(a.isFinishing());
		// With no app for a market link, nothing starts, and a toast shows before the activity
		// finishes.
		a = open("market://details?id=x");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("无可用市场", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// with a store, and tapped inside a page
		Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=y"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = info.activityInfo.name = "store";
		// Registers an app for this exact intent, so the market link tapped in the page is handed
		// to it.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(store, info);
		a = open(LINK);
		WebView w = (WebView) get(a, "webView");
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "market://details?id=y"));
		assertEquals(store.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void downloadsAreHandedOnAndErrorsAbortTheLoad() throws Exception {
		AdsMogoWebView a = open(LINK);
		WebView w = (WebView) get(a, "webView");
		// A download is handed on as an ACTION_VIEW intent for its URL.
		shadowOf(w).getDownloadListener().onDownloadStart(LINK + ".apk", "", "", "", 1);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + LINK + ".apk", view.getAction() + view.getDataString());
		assertFalse((Boolean) get(a, "loadAborted"));
		// A load error sets loadAborted.
		shadowOf(w).getWebViewClient().onReceivedError(w, -2, "no host", LINK);
		assertTrue((Boolean) get(a, "loadAborted"));
	}
}
