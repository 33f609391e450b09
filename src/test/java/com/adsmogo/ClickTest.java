/*
 * Sends touches into a banner layout through onInterceptTouchEvent and checks which listener
 * callbacks and server click reports follow. The first test shows that a click is reported once
 * per shown ad while every touch is still passed on, and that a peel listener gets the same calls.
 * The second test shows that the close button asks the listener, or the peel listener once one is
 * set, whether to keep the layout visible.
 */
package com.adsmogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.adsmogo.adview.AdsMogoLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

/** Issue 9: clicks on the shown ad, the peel listener and the close button. */
@RunWith(RobolectricTestRunner.class)
public class ClickTest extends AdTestSupport {

	static boolean touch(AdsMogoLayout layout, float x, float y) {
		// Builds one ACTION_DOWN at (x, y) with times 0 and returns the layout's interception
		// answer.
		return layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The click reports the server received for click-app. */
	static List<String> clicks() {
		List<String> list = new ArrayList<String>();
		// Keeps only click reports for click-app, so reports about other apps do not count.
		for (AdServer.Request r : server.received("count.")) {
			if (r.uri.startsWith("/click?appid=click-app")) {
				list.add(r.uri);
			}
		}
		return list;
	}

	@Test
	public void firstTouchOnEachAdIsReportedOnce() throws Exception {
		// cycleTime 1 makes the second ad come quickly. The single ration n1 of type 1 has an
		// empty name.
		server.answer("cfg.", "/config?appid=click-app", config(1, "", ration("n1", 1, "", "k", 1)));
		Recorder listener = new Recorder();
		AdsMogoLayout layout = showLayout("click-app", 2, false, listener);
		List<String> peel = new ArrayList<String>();
		// any object with the listener's method names; those it lacks are skipped
		layout.setAdsMogoPeelListener(new Object() {
			public void onClickAd(String adName) {
				peel.add("click " + adName);
			}

			public void onRealClickAd() {
				peel.add("touch");
			}
		});
		waitFor("ad", 10000, () -> listener.calls("receive").size() == 1);
		for (int i = 0; i < 3; i++) {
			touch(layout, 5, 5);
		}
		// an empty ration name is reported as 补余
		assertEquals(Arrays.asList("click 补余"), listener.calls("click"));
		// Three touches give three "touch" callbacks but a single "click".
		assertEquals(3, listener.calls("touch").size());
		assertEquals(Arrays.asList("click 补余", "touch", "touch", "touch"), peel);
		waitFor("click report", 5000, () -> clicks().size() == 1);
		// The report carries the ration's nid and type and the country code us.
		assertTrue(clicks().get(0), clicks().get(0).startsWith("/click?appid=click-app&nid=n1&type=1&cc=us"));
		// the next ad can be clicked again
		waitFor("next ad", 10000, () -> listener.calls("receive").size() == 2);
		touch(layout, 5, 5);
		touch(layout, 5, 5);
		// After the next ad arrives, two more touches add exactly one click, for a total of 2.
		assertEquals(2, listener.calls("click").size());
		waitFor("second click report", 5000, () -> clicks().size() == 2);
	}

	@Test
	public void closeButtonHidesTheLayoutUnlessTheListenerKeepsIt() throws Exception {
		// closeAdOn 1 in extra gives the layout a close button as its second child. cycleTime 30
		// keeps the ad from rotating while the test touches it.
		server.answer("cfg.", "/config?appid=close-app", config(30, ",\"closeAdOn\":1",
				ration("n1", 1, "G", "k", 1)));
		Recorder listener = new Recorder();
		AdsMogoLayout layout = showLayout("close-app", 2, false, listener);
		// A width above 0 means the button has been laid out, so its left and top give a point
		// inside it.
		waitFor("close button", 10000, () -> layout.getChildCount() == 2
				&& layout.getChildAt(1).getWidth() > 0);
		View button = layout.getChildAt(1);
		assertTrue(button instanceof Button && layout.getChildAt(0) == layout.findViewById(100001));
		float x = button.getLeft() + 1;
		float y = button.getTop() + 1;
		listener.keepOnClose = true;
		// The recorder answers true, so the layout stays visible.
		touch(layout, x, y);
		assertEquals(View.VISIBLE, layout.getVisibility());
		// with a peel listener only its answer counts
		listener.keepOnClose = false;
		layout.setAdsMogoPeelListener(new Object() {
			public boolean onCloseAd() {
				return true;
			}
		});
		touch(layout, x, y);
		assertEquals(View.VISIBLE, layout.getVisibility());
		listener.keepOnClose = true;
		// This peel listener lacks onCloseAd, yet it still overrides the recorder's true, and the
		// layout hides.
		layout.setAdsMogoPeelListener(new Object());
		touch(layout, x, y);
		assertEquals(View.GONE, layout.getVisibility());
		// a touch on the button is no click
		assertEquals(Arrays.asList("close", "close", "close"), listener.calls("c"));
		assertTrue(listener.calls("touch").isEmpty());
	}
}
