/*
 * Tests the order in which a layout gets its config. In express mode a held copy is used without
 * asking the server, and only when no copy is left does the app's offline asset apply. In standard
 * mode the server is asked first, with the timestamp of the held copy, and an empty or unparseable
 * answer falls back to that copy. Assertions compare per-host request counts taken before each
 * step. Further tests cover the country and ad type choosing the offline asset, and a layout
 * inflated from XML.
 */
package com.adsmogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.util.CacheManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.AdServer.Request;

/** Issue 3: a layout's config from the server, the memory cache, the kept copy or the offline asset. */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoadingTest extends AdTestSupport {
	/** The app of src/test/app/assets/offline-app.config. */
	private static final String APP = "offline-app";
	private AdsMogoLayout layout;

	/** Shows a banner layout of APP and returns its listener's first "receive" call. */
	private String firstAd(boolean express) throws Exception {
		Recorder listener = new Recorder();
		layout = showLayout(APP, 2, express, listener);
		waitFor("an ad", 10000, () -> !listener.calls("receive").isEmpty());
		return listener.calls("receive").get(0);
	}

	private static void serverAnswers(String body) {
		server.answer("cfg.", "/config?appid=" + APP, body);
	}

	/**
	 * Builds a one-ration config named after the ad. Replacing 10:00 in the timestamp makes a
	 * newer config, for example "11:00".
	 */
	private static String ad(String name, String time) {
		return config(300, "", ration("n1", 1, name, "k1", 100)).replace("10:00", time);
	}

	private static List<Request> asked(String host) {
		return server.received(host);
	}

	private static List<Request> devices() {
		List<Request> list = asked("count.");
		list.removeIf(r -> !r.uri.startsWith("/device"));
		return list;
	}

	/**
	 * The URI of the latest config request; at least one must already have been made.
	 */
	private static String lastAsked() {
		List<Request> list = asked("cfg.");
		return list.get(list.size() - 1).uri;
	}

	@Test
	public void expressUsesServerThenKeptCopyOrMemoryThenOfflineAsset() throws Exception {
		serverAnswers(ad("Server", "10:00"));
		int before = asked("cfg.").size();
		// With nothing cached, the server's answer is used, and exactly one config request is
		// made.
		assertEquals("receive Server", firstAd(true));
		assertEquals(before + 1, asked("cfg.").size());
		// The request carries ver=298, adtype 2 and country us. It has no timestamp because no
		// copy is held yet.
		assertTrue(lastAsked().startsWith("/config?appid=offline-app&ver=298&adtype=2&cc=us"));
		assertFalse(lastAsked().contains("timestamp"));

		server.clearAnswers();
		// Clearing configCache still leaves the kept copy, which serves Server even though the
		// server has no answer now.
		AdsMogoConfigCenter.configCache.clear();
		assertEquals("kept copy", "receive Server", firstAd(true));
		CacheManager.clearCache();
		assertEquals("memory cache", "receive Server", firstAd(true));
		// Neither step made a config request.
		assertEquals("express mode asks no server while it has a copy", before + 1, asked("cfg.").size());

		AdsMogoLayout.clear();
		// With the layouts' state cleared and no answer registered, the offline asset for country
		// us is used; its ration is named OfflineEn.
		assertEquals("receive OfflineEn", firstAd(true));
		// There are three more requests than after the first load, one for each config domain
		// tried before the fall back.
		assertEquals("each domain asked", before + 4, asked("cfg.").size());
	}

	@Test
	public void standardAsksServerFirstAndSkipsEmptyOrInvalidAnswers() throws Exception {
		// The count host answers /device so that the device report can go out. devices holds the
		// count before this layout.
		server.answer("count.", "/device", "ok");
		int devices = devices().size();
		serverAnswers(ad("First", "10:00"));
		assertEquals("receive First", firstAd(false));
		assertFalse(lastAsked().contains("timestamp"));
		// isSendDataed turns true once the device data has been sent, and exactly one /device
		// report is added.
		waitFor("device data", 5000, () -> layout.configCenter.isSendDataed());
		assertEquals(devices + 1, devices().size());
		assertTrue(devices().get(devices).uri.matches("/device\\?appid=offline-app&.*&cc=us"));

		// the server's newer config wins over the memory cache, asked with the kept copy's timestamp
		serverAnswers(ad("Second", "11:00"));
		assertEquals("receive Second", firstAd(false));
		// The space inside the held copy's timestamp is sent as %20.
		assertTrue(lastAsked().endsWith("&cc=us&timestamp=2026-12-01%2010:00:00"));

		// An answer of ["empty"] is taken as no newer config: the memory copy stays, after one
		// request carrying the 11:00 timestamp.
		serverAnswers("[\"empty\"]\n");
		int before = asked("cfg.").size();
		assertEquals("memory cache", "receive Second", firstAd(false));
		assertTrue(lastAsked().endsWith("&timestamp=2026-12-01%2011:00:00"));
		assertEquals(before + 1, asked("cfg.").size());

		// An HTML body is no config. With the memory cache cleared, the kept copy serves Second
		// after three more requests, one per domain, on top of the empty step's one.
		serverAnswers("<html>busy</html>");
		AdsMogoConfigCenter.configCache.clear();
		assertEquals("kept copy", "receive Second", firstAd(false));
		assertEquals("each domain asked", before + 4, asked("cfg.").size());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void offlineAssetFollowsCountryAndAdType() throws Exception {
		// The zh-rCN qualifier gives country cn, so the offline ration is OfflineCn and the config
		// request ends with cc=cn.
		assertEquals("receive OfflineCn", firstAd(true));
		assertTrue(lastAsked().endsWith("&cc=cn"));
		// adType 128 picks the full-screen offline asset. The wait lasts until the layout's config
		// list holds data.
		AdsMogoLayout full = showLayout(APP, 128, true, new Recorder());
		waitFor("full-screen config", 10000,
				() -> full.configCenter != null && full.configCenter.adsMogoConfigDataList.size() > 0);
		// fullscreen_cn holds no ration
		assertTrue(full.configCenter.adsMogoConfigDataList.getCurConfigData().getDataList().isEmpty());
	}

	@Test
	public void xmlLayoutStartsLikeTheCodedOne() throws Exception {
		server.answer("cfg.", "/config?appid=xml-app", ad("Xml", "10:00"));
		// setup() runs create, start, resume and visible before the layout exists.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// aapt's compiled <AdsMogoLayout mogo:appid="xml-app" mogo:express_mode="false"/>
		layout = (AdsMogoLayout) LayoutInflater.from(activity).inflate(
				activity.getAssets().openXmlResourceParser("assets/xml-layout.xml"), null);
		Recorder listener = new Recorder();
		layout.setAdsMogoListener(listener);
		activity.setContentView(layout);
		// The inflated layout takes its appid and express_mode from the XML attributes, and
		// express_mode false means standard mode.
		layout.getViewRootImpl().dispatchAppVisibility(true);
		waitFor("an ad", 10000, () -> !listener.calls("receive").isEmpty());
		assertEquals("receive Xml", listener.calls("receive").get(0));
		assertEquals("xml-app", layout.configCenter.getAppid());
		assertFalse(layout.configCenter.isExpressMode());

		// A layout with no attributes has no appid. It still gets a configCenter, runs in express
		// mode and logs the missing-appId message checked below.
		AdsMogoLayout bare = new AdsMogoLayout(activity, Robolectric.buildAttributeSet().build());
		waitFor("load task", 5000, () -> bare.configCenter != null);
		assertTrue(bare.configCenter.isExpressMode());
		assertTrue(ShadowLog.getLogsForTag("AdsMOGO SDK").stream()
				.anyMatch(log -> log.msg.equals("You forget input appId for xml type!!")));
	}
}
