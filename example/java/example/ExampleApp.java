package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/**
 * The example: an app's Activity showing a banner, run under Robolectric (the Android host here)
 * against the stand-in ad server, which answers from the files in example/server. It prints what
 * the listener is told and what the count server received; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

	/** What an app writes. */
	public static class MainActivity extends Activity implements AdsMogoListener {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			AdsMogoLayout layout = new AdsMogoLayout(this, "example-app", 2, false);
			layout.setAdsMogoListener(this);
			setContentView(layout);
		}

		public void onRequestAd(String adName) {
			System.out.println("onRequestAd: " + adName);
		}

		public void onReceiveAd(ViewGroup adView, String adName) {
			System.out.println("onReceiveAd: " + adName + " " + adView);
		}

		public void onFailedReceiveAd() {
			System.out.println("onFailedReceiveAd");
		}

		public void onClickAd(String adName) {
			System.out.println("onClickAd: " + adName);
		}

		public void onRealClickAd() {
			System.out.println("onRealClickAd");
		}

		public boolean onCloseAd() {
			System.out.println("onCloseAd");
			return false;
		}

		public void onCloseMogoDialog() {
			System.out.println("onCloseMogoDialog");
		}
	}

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start();
		server.answer("cfg.", "/config?appid=example-app", new File("example/server/config.json"));
		server.answer("cus.", "/mogo?appid=example-app", new File("example/server/custom.json"));
		server.answer("img.", "/banner.png", new File("example/server/banner.png"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The window manager's word that the window is shown, which Robolectric does not give.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		for (int i = 0; i < 350; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		System.out.println("The count server received:");
		for (AdServer.Request request : server.received("count.")) {
			System.out.println("  " + request);
		}
		server.stop();
	}
}
