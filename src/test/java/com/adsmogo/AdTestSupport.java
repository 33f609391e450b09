/*
 * Base of the Robolectric ad tests. One AdServer is started before each test class and stopped
 * after it. Before each test, the INTERNET grant, the server's answers and AdsMogoLayout's
 * class-level state are reset. Helpers show a layout in a live Activity, poll the main looper
 * until a condition holds, and build config and ration JSON. Every layout and controller made
 * through showLayout is remembered and torn down after each test, so one test's background work
 * does not run into the next. Recorder turns listener callbacks into short strings that tests
 * filter by prefix.
 */
package com.adsmogo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AdServer;

/** What the tests share: the stand-in server, an app's Activity, and a listener that records. */
public abstract class AdTestSupport {
	/**
	 * Shared by every test of a class. Tests register answers on it by host prefix and path, and
	 * read back the requests it received per host.
	 */
	protected static AdServer server;
	private final List<AdsMogoLayout> layouts = new ArrayList<AdsMogoLayout>();
	private final List<ActivityController<Activity>> controllers = new ArrayList<ActivityController<Activity>>();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AdServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void clearState() {
		// as an app that declares it in its manifest
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		// Answers registered by an earlier test would otherwise still be served in this one.
		server.clearAnswers();
		AdsMogoLayout.clear();
	}

	/** Stops what the test's layouts still run, so that none of it reaches the next test. */
	@After
	public void stopLayouts() {
		for (AdsMogoLayout layout : layouts) {
			// Each layout's clearThread runs before any activity is paused, stopped and destroyed.
			layout.clearThread();
		}
		for (ActivityController<Activity> controller : controllers) {
			controller.pause().stop().destroy();
		}
		layouts.clear();
		controllers.clear();
	}

	/** An app's activity with an ad layout in its content view. */
	protected AdsMogoLayout showLayout(String appId, int adType, boolean express, Recorder listener) {
		// Only create() runs at first, so the layout is built and set as content view before
		// start, resume and visible take the activity on screen.
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
		AdsMogoLayout layout = new AdsMogoLayout(controller.get(), appId, adType, express);
		layout.setAdsMogoListener(listener);
		controller.get().setContentView(layout);
		controller.start().resume().visible();
		layouts.add(layout);
		controllers.add(controller);
		// the window manager's word that the window is shown, which Robolectric does not give
		layout.getViewRootImpl().dispatchAppVisibility(true);
		return layout;
	}

	/** Runs the UI thread until the condition holds, failing after timeoutMillis. */
	protected static void waitFor(String what, long timeoutMillis, BooleanSupplier condition)
			throws InterruptedException {
		// The deadline is wall-clock time checked before each round, so a condition that already
		// holds returns at once. Each round advances the main looper by 20 ms of scheduled time
		// and sleeps 20 ms of real time, so both UI posts and background threads get to run.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	protected static byte[] png() throws Exception {
		// The close_ad.png resource from the test classpath gives tests a real image body for the
		// server to answer with.
		try (InputStream in = AdTestSupport.class.getResourceAsStream("/com/adsmogo/assets/close_ad.png")) {
			return in.readAllBytes();
		}
	}

	/**
	 * For example, ration("c1", 27, "Custom", "ck", 50) gives
	 * {"nid":"c1","type":27,"name":"Custom","key":"ck","weight":50}. Values are inserted without
	 * escaping, so they must not contain quotes.
	 */
	protected static String ration(String nid, int type, String name, String key, int weight) {
		return String.format("{\"nid\":\"%s\",\"type\":%d,\"name\":\"%s\",\"key\":\"%s\",\"weight\":%d}",
				nid, type, name, key, weight);
	}

	/**
	 * extra is spliced raw after cycleTime inside the extra object, so it must begin with a comma.
	 * For example, ",\"closeAdOn\":1" with cycleTime 30 gives {"cycleTime":30,"closeAdOn":1}, and
	 * "" leaves cycleTime alone.
	 */
	protected static String config(int cycleTime, String extra, String... rations) {
		return "{\"timestamp\":\"2026-12-01 10:00:00\",\"extra\":{\"cycleTime\":" + cycleTime + extra
				+ "},\"rations\":[" + String.join(",", rations) + "]}";
	}

	/** Records the listener's calls, e.g. "request Custom", "receive Custom". */
	public static class Recorder implements AdsMogoListener {
		public final List<String> calls = new ArrayList<String>();
		/**
		 * This is what onCloseAd returns.
		 */
		public boolean keepOnClose;

		/**
		 * Returns a new list, so callers can keep it while callbacks go on arriving. The prefix
		 * "c" matches both "click" and "close".
		 */
		public synchronized List<String> calls(String prefix) {
			List<String> list = new ArrayList<String>();
			for (String call : calls) {
				if (call.startsWith(prefix)) {
					list.add(call);
				}
			}
			return list;
		}

		private synchronized void add(String call) {
			calls.add(call);
		}

		@Override
		public void onRequestAd(String adName) {
			add("request " + adName);
		}

		@Override
		public void onReceiveAd(ViewGroup adView, String adName) {
			add("receive " + adName);
		}

		@Override
		public void onFailedReceiveAd() {
			add("failed");
		}

		@Override
		public void onClickAd(String adName) {
			add("click " + adName);
		}

		@Override
		public void onRealClickAd() {
			add("touch");
		}

		@Override
		public boolean onCloseAd() {
			add("close");
			// ClickTest shows that true keeps the layout visible and false lets it go GONE, as
			// long as no peel listener is set.
			return keepOnClose;
		}

		@Override
		public void onCloseMogoDialog() {
			add("dialog closed");
		}
	}
}
