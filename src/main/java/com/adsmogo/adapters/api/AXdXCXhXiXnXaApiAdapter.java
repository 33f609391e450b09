/*
 * Fetches one banner ad over HTTP, turns the XML reply into a small HTML page and shows it in a
 * WebView, reporting the outcome once to the core listener. handle() resolves the layout and
 * activity, sizes the banner, reads the WebView user agent and schedules RefreshTask on the
 * layout's scheduler. RefreshTask builds the query from device details, parses the reply with
 * parseAdXml and posts ShowAdTask to the layout's handler, which calls showAdHtml. The layout and
 * activity fields set by handle() are read by all of these later steps, so handle() must run
 * first.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.ShowFullScreenDialog;
import com.adsmogo.model.obj.Adchina;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;


public class AXdXCXhXiXnXaApiAdapter extends AdsMogoAdapter {
	Activity activity;
	AdsMogoLayout layout;
	/**
	 * Rebuilt on each RefreshTask run and sent as the ma parameter after its second URL encoding.
	 */
	String deviceInfo;
	private int width;
	private int height;
	/**
	 * Last ad parsed by RefreshTask, or null when the reply could not be parsed.
	 */
	Adchina adChina;

	private double density;

	private WebView webView;

	String userAgent = "";
	static {
		L.v("AdChinaApi Loaded", "Version:" + 100);
		AdsMogoAdapterFactory.getLoadedMap().put(
				10021, true);
	}

	public AXdXCXhXiXnXaApiAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
		L.v("AdsMOGO SDK", "start AdChinaApiAdapter");
	}

	@Override
	public void handle() {
		this.layout = this.adMogoLayoutReference.get();
		// Either reference may come back empty; then nothing is scheduled and no result is
		// reported.
		if (this.layout == null || this.layout.configCenter == null) {
			return;
		}
		this.activity = this.layout.activityReference.get();
		if (this.activity == null) {
			return;
		}

		this.density = AdsMogoScreenCalc.getDensity(this.activity);
		// Banner size in pixels for the success callback: 48 by 320 density-independent units
		// scaled by the screen density.
		this.height = AdsMogoScreenCalc.convertToScreenPixels(48, density);
		this.width = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		getUserAgent();

		this.layout.scheduler.schedule(new RefreshTask(), 0, TimeUnit.SECONDS);
	}

	private class RefreshTask implements Runnable {
		@Override
		public void run() {
			String key = getRation().key;
			Random random = new Random();
			// cache buster for the ad request
			String cacheBuster = String.valueOf((int) (random.nextDouble() * 1000.0));
			// Colons are stripped and letters raised before encoding, so aa:bb:cc becomes AABBCC.
			String macId = urlEncode(GetUserInfo.getIDByMAC(activity)
					.replace(":", "").toUpperCase());
			String ipAddress = GetUserInfo.getIpAddress();
			String encodedUserAgent = urlEncode(userAgent);
			String brand = urlEncode(Build.BRAND);
			int[] widthAndHeight = AdsMogoScreenCalc.getWidthAndHeight(activity);
			// Only an array of at least two entries gives a size: {480, 800} becomes 480x800,
			// anything shorter leaves it empty.
			String screenSize = widthAndHeight.length > 1
					? widthAndHeight[0] + "x" + widthAndHeight[1]
					: "";
			// Parts are encoded one by one and then the whole string again, so each separating
			// comma becomes %2C and an earlier escape is escaped once more; android 4.0 first
			// becomes android+4.0, then android%2B4.0.
			deviceInfo = "1.0.0," + urlEncode("android " + Build.VERSION.RELEASE)
					+ "," + urlEncode(GetUserInfo.getLineNumber(activity))
					+ "," + urlEncode(Build.MODEL) + "," + screenSize + ",,,";
			deviceInfo = urlEncode(deviceInfo);
			String latitudeAndLongitude = layout.configCenter.getLatitudeAndlongitude();
			String latitude = "";
			String longitude = "";
			// Only a value containing a comma fills both; 1.5,2.5 gives latitude 1.5 and longitude
			// 2.5, while an empty or single value sends both empty.
			if (!TextUtils.isEmpty(latitudeAndLongitude)) {
				String[] parts = latitudeAndLongitude.split(",");
				if (parts.length > 1) {
					latitude = parts[0];
					longitude = parts[1];
				}
			}
			String url = String.format("http://amob.acs86.com/a.htm?pv=1&sp=%s,0,0,0,0,1,1,10&stt=4&cb=%s&mpid=%s&ut=%s&muid=%s&ip=%s&ua=%s&g=4&bn=%s&ma=%s&lat=%s&lon=%s",
					key, cacheBuster, "120", "0", macId, ipAddress, encodedUserAgent,
					brand, deviceInfo, latitude, longitude);
			HttpClient httpClient = null;
			try {
				BasicHttpParams httpParameters = new BasicHttpParams();
				// Connect and read waits are each capped at 30 seconds; a timeout lands in the
				// catch below and reports failure.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				httpClient = new DefaultHttpClient(httpParameters);
				if (TextUtils.isEmpty(url)) {
					L.e("AdsMOGO SDK", "adChina url is null");
					notifyAdResult(false, null);
				} else {
					HttpResponse response = httpClient.execute(new HttpGet(url));
					if (response.getStatusLine().getStatusCode() == 200) {
						String adXmlStr = EntityUtils.toString(response.getEntity());
						if (TextUtils.isEmpty(adXmlStr)) {
							L.e("AdsMOGO SDK", "adChina return is null");
							notifyAdResult(false, null);
						} else {
							L.v("AdsMOGO SDK", "json>>" + adXmlStr);
							adChina = parseAdXml(adXmlStr);
							if (adChina == null) {
								notifyAdResult(false, null);
							} else {
								// A type of exactly img gives a linked 320x48 image; any other
								// type puts the txt value, centred, in a linked 320x48 box. Each
								// inserted value goes through htmlEncode, so a null one becomes an
								// empty string.
								String adHtml = adChina.getType().equals("img")
										? "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
												+ String.format("<a href='%s'><img width='320' height='48' src='%s'></img></a>",
														htmlEncode(adChina.getCu()), htmlEncode(adChina.getImg()))
										: "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>"
												+ String.format("<a href='%s'><div style='width:320px;height:48px;'><p style='line-height:48px;text-align:center'>%s</p></div></a>",
														htmlEncode(adChina.getCu()), htmlEncode(adChina.getTxt()));
								// The page is built here, but the WebView is created on
								// layout.handler's thread instead of the scheduler's.
								layout.handler.post(new ShowAdTask(adHtml));
							}
						}
					} else {
						L.e("AdsMOGO SDK", "adChina request  err:StatusCode is not 200");
						notifyAdResult(false, null);
					}
				}
			} catch (Exception e) {
				notifyAdResult(false, null);
				L.e("AdsMOGO SDK", "Adchina request err:" + e);
			} finally {
				if (httpClient != null) {
					// Runs on every path, releasing this client's connections whether or not the
					// request worked.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
	}

	private class ShowAdTask implements Runnable {
		private final String adHtml;

		ShowAdTask(String adHtml) {
			this.adHtml = adHtml;
		}

		@Override
		public void run() {
			showAdHtml(adHtml);
		}
	}

	/**
	 * Reports at most once per listener: after either callback the listener is set to null, so
	 * later calls, such as the one made on a click, do nothing until it is set again. Nothing is
	 * reported if the layout or activity is gone or the activity is finishing; success passes the
	 * width and height from handle().
	 */
	final void notifyAdResult(boolean hasAd, ViewGroup viewGroup) {
		final AdsMogoLayout layout = this.adMogoLayoutReference.get();
		if (layout == null) {
			return;
		}
		final Activity activity = layout.activityReference.get();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener != null) {
			if (!hasAd) {
				adsMogoCoreListener.requestAdFail(viewGroup);
			} else {
				this.adsMogoCoreListener.requestAdSuccess(viewGroup,
						21, this.width, this.height);
			}
			this.adsMogoCoreListener = null;
		}
	}

	/**
	 * Blocks until the GET completes or a 30 second timeout hits, discards the response and only
	 * logs the outcome.
	 */
	public static void loadUrlInBackground(final String urlString) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpRequest = new HttpGet(urlString);
		try {
			httpClient.execute(httpRequest);
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "adchina load URL err:" + e);
			return;
		}
		L.d("AdsMOGO SDK", "adchina load URL ok");
	}

	/**
	 * Copies the text of each known child of the root, URL-decoded, into a new ad object; other
	 * names, text and comments are skipped, and a repeated name keeps its last value. A known
	 * element with no content has no first child, so reading it throws and the whole parse returns
	 * null, as do empty input, a parse error and a missing root.
	 */
	final Adchina parseAdXml(String xmlInfo) {

		if (TextUtils.isEmpty(xmlInfo)) {
			L.e("AdsMOGO SDK", "adchina is null");
			return null;
		}
		Adchina ad = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// refuse DOCTYPE declarations where the platform parser supports it
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder
					.parse(new InputSource(new StringReader(xmlInfo)));
			if (document == null) {
				L.w("AdsMOGO SDK", "adchina xml is null");
				return null;
			}
			Element root = document.getDocumentElement();
			if (root == null) {
				L.w("AdsMOGO SDK", "adchina xml not have ad root info-->"
						+ xmlInfo);
				return null;
			}
			Element child = null;
			NodeList childs = root.getChildNodes();
			ad = new Adchina();
			for (int i = 0; i < childs.getLength(); i++) {
				if (!(childs.item(i) instanceof Element)) {
					continue; // white space or comments between the elements
				}
				child = (Element) childs.item(i);
				if (child.getNodeName().equals("type")) {
					String type = urlDecode(child.getFirstChild().getNodeValue());
					ad.setType(type);

				} else if (child.getNodeName().equals("cu")) {
					String cu = urlDecode(child.getFirstChild().getNodeValue());
					ad.setCu(cu);

				} else if (child.getNodeName().equals("rbu")) {
					String rbu = urlDecode(child.getFirstChild().getNodeValue());
					ad.setRbu(rbu);

				} else if (child.getNodeName().equals("itu")) {
					String itu = urlDecode(child.getFirstChild().getNodeValue());
					ad.setItu(itu);

				} else if (child.getNodeName().equals("ctu")) {
					String ctu = urlDecode(child.getFirstChild().getNodeValue());
					ad.setCtu(ctu);

				} else if (child.getNodeName().equals("txt")) {
					String txt = urlDecode(child.getFirstChild().getNodeValue());
					ad.setTxt(txt);

				} else if (child.getNodeName().equals("img")) {
					String img = urlDecode(child.getFirstChild().getNodeValue());
					ad.setImg(img);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null; // a partly read ad is no ad
		}
		return ad;
	}

	/**
	 * Returns the input unchanged if the charset is rejected; a space becomes + and a comma %2C.
	 */
	static String urlEncode(String string) {
		try {
			string = URLEncoder.encode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return string;
	}

	private static String htmlEncode(String string) {
		return string == null ? "" : TextUtils.htmlEncode(string);
	}

	/**
	 * Malformed input such as a lone % makes the decoder throw, and the catch then returns the
	 * text as it came; a + decodes to a space.
	 */
	private static String urlDecode(String string) {
		try {
			string = URLDecoder.decode(string, "utf-8");
		} catch (Exception e) {
		}
		return string;
	}

	/**
	 * Relies on the layout field set in handle(), so it does nothing if handle() returned early.
	 * Each call replaces webView with a new view that runs the page's scripts with no base URL.
	 */
	public final void showAdHtml(String adHtml) {
		if (TextUtils.isEmpty(adHtml)) {
			return;
		}
		if (layout == null) {
			return;
		}
		Activity activity = layout.activityReference.get();
		if (activity == null) {
			return;
		}

		this.webView = new WebView(activity);
		this.webView.setWebViewClient(new AdChinaWebViewClient());
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.loadDataWithBaseURL(null, adHtml, "text/html", "UTF-8",
				null);
		this.webView.getSettings().setDefaultTextEncodingName("UTF-8");
		this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// 128 is the full screen ad type
		if (layout.configCenter.getAdType() == 128) {
			ShowFullScreenDialog showFullScreenDialog = new ShowFullScreenDialog(
					activity);
			showFullScreenDialog.showFullAdDialog(webView, false);
		}
		// The full-screen case reports success with no view because the dialog already holds the
		// WebView; otherwise the listener receives the WebView to place.
		notifyAdResult(true, layout.configCenter.getAdType() == 128 ? null : webView);
	}

	@Override
	public void clearCache() {
		// Drops this adapter's reference to the shown WebView; the next showAdHtml creates a new
		// one.
		this.webView = null;
	}

	@Override
	public void finish() {
	}

	@Override
	public Ration click() {
		return getRation();
	}

	private class AdChinaWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlClicked) {
			L.d("AdsMOGO SDK", "AdChina webView urlClicked:=" + urlClicked);
			notifyAdResult(true, null);
			final String url = urlClicked;
			// off the UI thread, where Android refuses network access
			layout.scheduler.schedule(new Runnable() {
				@Override
				public void run() {
					loadUrlInBackground(url);
				}
			}, 0, TimeUnit.SECONDS);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(urlClicked));
			activity.startActivity(intent);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.invalidate();
		}
	}

	/**
	 * Creates a throwaway WebView only to read its default user agent string, which is stored in
	 * userAgent for RefreshTask.
	 */
	private String getUserAgent() {
		WebView view = new WebView(activity);
		userAgent = view.getSettings().getUserAgentString();
		return userAgent;
	}

}
