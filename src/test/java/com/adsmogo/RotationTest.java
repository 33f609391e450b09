/*
 * Drives AdsMogoLayout rotation end to end against the server inherited from AdTestSupport. Each
 * test registers a config with server.answer, shows a layout and checks a Recorder listener's call
 * log, and the first test also checks the /count bodies the server received. One test works on
 * RationManager directly: it checks the weighted choice of the first ration and the retries
 * through the rest. The layout and pauseOnRequest fields let a listener subclass pause its own
 * layout from inside onRequestAd, so the pause lands while a request is in flight. All timing
 * checks use real wall-clock waits through idle and waitFor.
 */
package com.adsmogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.RationManager;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.factory.AnimationFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

/** Issue 4: rotation fails over, ends used-up rounds, counts, pauses and resumes. */
@RunWith(RobolectricTestRunner.class)
public class RotationTest extends AdTestSupport {
	/**
	 * Set by pausesAndResumes so that its anonymous listener can reach the layout it listens to.
	 */
	AdsMogoLayout layout;
	/**
	 * Read by that listener on each onRequestAd; while it is true, each request drops the layout's
	 * window focus.
	 */
	boolean pauseOnRequest;

	/** The counts the server received for rot-app. */
	static List<String> counts() {
		// Keeps only /count posts whose JSON names aid rot-app, in arrival order, so counts from
		// other apps' layouts never mix in.
		List<String> list = new ArrayList<String>();
		for (AdServer.Request r : server.received("count.")) {
			if (r.uri.equals("/count") && r.body.contains("\"aid\":\"rot-app\"")) {
				list.add(r.body);
			}
		}
		return list;
	}

	static void idle(long ms) throws InterruptedException {
		// Waits by polling the clock through waitFor, which gets 5 s of slack over the wanted
		// time; idle(500) returns just after 500 ms have passed.
		long end = System.currentTimeMillis() + ms;
		waitFor("time", ms + 5000, () -> System.currentTimeMillis() > end);
	}

	@Test
	public void failsOverEndsUsedUpRoundAndCounts() throws Exception {
		// The first argument of config is the cycle time, here 1 s. Bad has an empty key and Cus
		// points at the custom server, which has no answer yet, so both rations fail in the first
		// round.
		server.answer("cfg.", "/config?appid=rot-app", config(1, "",
				ration("b1", 1, "Bad", "", 50), ration("c1", 27, "Cus", "ck", 50)));
		Recorder listener = new Recorder();
		showLayout("rot-app", 2, false, listener);
		waitFor("used-up round", 10000, () -> listener.calls("failed").size() > 0);
		// the custom server answers 404 and AdMob refuses the empty key: each failure asks the other
		assertEquals(new HashSet<String>(Arrays.asList("request Bad", "request Cus")),
				new HashSet<String>(listener.calls.subList(0, 2)));
		// This is two requests plus the one failed call for the round, so no ration is asked twice
		// within a round.
		assertEquals(3, listener.calls.size());
		// The custom server and its image are answered only now, so the next round can succeed.
		server.answer("cus.", "/mogo?appid=rot-app&key=ck", "{\"ad_type\":1,\"cid\":\"77\","
				+ "\"img_url\":\"http://img.adsmogo.test/b.png\",\"AppIcon\":\"\",\"AppName\":\"A\","
				+ "\"redirect_url\":\"http://img.adsmogo.test/l\",\"AppDes\":\"\",\"ad_text\":\"\","
				+ "\"link_type\":1,\"launch_type\":1,\"AppImage\":[],\"al\":0,\"pn\":\"\"}");
		server.answer("img.", "/b.png", 200, png());
		waitFor("count of the used-up round", 5000, () -> counts().size() > 0);
		String count = counts().get(0);
		// The used-up round's count carries bk 1, adtype 1 and cn us, and lists both rations: b1
		// with type 1, and Cus with an empty campaign and type 27.
		for (String part : new String[] {"\"cn\":\"us\"", "\"adtype\":1", "\"bk\":1", "b1|1", "\"|27\""}) {
			assertTrue(count, count.contains(part));
		}
		// the next round, after cycleTime, shows the custom ad and counts its campaign
		waitFor("ad", 10000, () -> listener.calls("receive").size() > 0);
		assertEquals("receive Cus", listener.calls("receive").get(0));
		// The newest count must have bk 0, which separates the shown ad from the used-up round's
		// bk 1; its campaign part joins cid 77 from the answer with type 27.
		waitFor("count of the shown ad", 5000, () -> counts().get(counts().size() - 1).contains("\"bk\":0"));
		count = counts().get(counts().size() - 1);
		assertTrue(count, count.contains("77|27"));
	}

	@Test
	public void rationManagerRules() {
		AdsMogoConfigCenter center = new AdsMogoConfigCenter();
		// The weights are 1, 0 and 3, plus a fourth ration P of weight 4 and priority -1 given as
		// raw JSON; three rations are kept, so Z, the one with weight 0, is the one dropped.
		center.adsMogoConfigDataList.add(AnimationFactory.parseConfig(config(30, "",
				ration("a", 1, "A", "k", 1), ration("z", 1, "Z", "k", 0), ration("c", 1, "C", "k", 3),
				"{\"nid\":\"p\",\"type\":1,\"name\":\"P\",\"weight\":4,\"priority\":-1}"), "cn"));
		RationManager manager = new RationManager(center);
		assertEquals(3, manager.rationList.size());
		int[] picks = new int[3];
		for (int i = 0; i < 8000; i++) {
			String first = manager.nextRation(true).name;
			// The first pick's name is mapped to a slot: P is 0, A is 1 and C is 2.
			picks["PAC".indexOf(first)]++;
			// retries give the untried rations in priority order, then null
			StringBuilder rest = new StringBuilder();
			for (int j = 0; j < 2; j++) {
				rest.append(manager.nextRation(false).name);
			}
			// If the first pick is A, then PC is left, so the two retries must return P and then
			// C, and a fourth call returns null.
			assertEquals("PAC".replace(first, ""), rest.toString());
			assertNull(manager.nextRation(false));
		}
		// weights 4:1:3 of 8000 picks
		assertTrue(Arrays.toString(picks), Math.abs(picks[0] - 4000) < 300
				&& Math.abs(picks[1] - 1000) < 200 && Math.abs(picks[2] - 3000) < 300);
	}

	@Test
	public void pausesAndResumes() throws Exception {
		// Bad has weight 1000000 against Good's 1, so the first request is almost surely Bad; the
		// cycle is 4 s.
		server.answer("cfg.", "/config?appid=pause-app", config(4, "",
				ration("b", 1, "Bad", "", 1000000), ration("g", 1, "Good", "k", 1)));
		Recorder listener = new Recorder() {
			@Override
			public void onRequestAd(String adName) {
				super.onRequestAd(adName);
				if (pauseOnRequest) {
					// Losing window focus pauses the layout from within its own request callback.
					layout.onWindowFocusChanged(false);
				}
			}
		};
		pauseOnRequest = true;
		layout = showLayout("pause-app", 2, false, listener);
		waitFor("request", 10000, () -> listener.calls.size() > 0);
		// the failure came while paused: nothing moves on until resume
		idle(500);
		assertEquals(Arrays.asList("request Bad"), listener.calls);
		// Regaining focus resumes the layout and lets the held failure move on to Good, whose
		// request pauses the layout again.
		layout.onWindowFocusChanged(true);
		waitFor("next ration", 2000, () -> listener.calls.size() > 1);
		// the ad that came while paused is shown on resume
		idle(500);
		assertEquals(Arrays.asList("request Bad", "request Good"), listener.calls);
		// Pausing is turned off, and the next focus gain releases Good's held ad as receive Good.
		pauseOnRequest = false;
		layout.onWindowFocusChanged(true);
		waitFor("ad", 2000, () -> listener.calls.size() > 2);
		assertEquals("receive Good", listener.calls.get(2));
		long shown = System.currentTimeMillis();
		// paused 2 s into the 4 s cycle, it goes on with the rest of the cycle after resume
		idle(2000);
		long paused = System.currentTimeMillis();
		// Hiding the window pauses the layout about 2 s into the cycle; no request may come while
		// it is hidden.
		layout.dispatchWindowVisibilityChanged(View.INVISIBLE);
		idle(500);
		assertEquals(3, listener.calls.size());
		long resumed = System.currentTimeMillis();
		layout.dispatchWindowVisibilityChanged(View.VISIBLE);
		waitFor("next round", 8000, () -> listener.calls.size() > 3);
		// The wait that remains is 4000 - (paused - shown), about 2000 ms; late is how far the
		// next request misses that, and it must be under 1 s either way.
		long late = System.currentTimeMillis() - resumed - (4000 - (paused - shown));
		assertTrue("late by " + late, Math.abs(late) < 1000);
	}

	@Test
	public void enablesAndClears() throws Exception {
		AdsMogoLayout.setAllADEnable(false);
		// A layout built while every ad is disabled stays GONE, even after the global switch is
		// turned back on.
		AdsMogoLayout off = new AdsMogoLayout(Robolectric.buildActivity(Activity.class).get(), "x", 2);
		AdsMogoLayout.setAllADEnable(true);
		assertEquals(View.GONE, off.getVisibility());
		// The cycle is 3 s, and improveClick 1 is added to the config.
		server.answer("cfg.", "/config?appid=enable-app", config(3, ",\"improveClick\":1",
				ration("g", 1, "Good", "k", 1)));
		Recorder listener = new Recorder();
		layout = showLayout("enable-app", 2, false, listener);
		waitFor("ad", 10000, () -> listener.calls("receive").size() == 1);
		// Turning this layout off hides it, and over the next 3.5 s, longer than one cycle, no
		// further request is made.
		layout.setADEnable(false);
		assertFalse(layout.isADEnable());
		assertEquals(View.GONE, layout.getVisibility());
		idle(3500);
		assertEquals(1, listener.calls("request").size());
		layout.setADEnable(true);
		assertEquals(View.VISIBLE, layout.getVisibility());
		// improveClick 1: the next ad is asked for at once, not after the rest of the cycle
		waitFor("ad at once", 1500, () -> listener.calls("receive").size() == 2);
		// clearThread stops rotation, so no request comes over another 3.5 s.
		layout.clearThread();
		idle(3500);
		assertEquals(2, listener.calls("request").size());
	}
}
