/*
 * Fetches a custom ad as JSON over HTTP, turns it into a PublicCustom with its images downloaded,
 * builds the Android view that shows it, and handles taps on it. fetchCustom builds a request URL
 * from the ad type, prefixes a randomly chosen domain path, runs a GET and hands the body to
 * parseCustom, which also writes the cid and a download tag into the ration. showAd reads the
 * customAd field, builds an image banner, an icon-and-text banner, an HTML WebView or a GIF
 * WebView, and reports the outcome through notifyAdResult. click then branches on linkType to a
 * download, an info dialog, the in-app web page or a system intent. customAd and the size fields
 * set by showAd are shared state, and clearCache releases the WebViews that showAd created.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.AdsMogoWebView;
import com.adsmogo.adview.ShowInfoDialog;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.service.CountService;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.PublicCustom;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.GetUserInfo;
import com.adsmogo.util.L;
import com.adsmogo.util.RepeatCheck;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公有自定义类型广告.
 */
public class PublicCustomAdapter extends AdsMogoAdapter {
	static {
		L.v("PublicCustom API Loaded", "Version:100");
		// When the class is first loaded, the five ids 10027, 10009, 10045, 10048 and 10054 are
		// marked true in the factory's loaded map.
		AdsMogoAdapterFactory.getLoadedMap().put(10027,
				true);
		AdsMogoAdapterFactory.getLoadedMap().put(10009,
				true);
		AdsMogoAdapterFactory.getLoadedMap().put(10045,
				true);
		AdsMogoAdapterFactory.getLoadedMap().put(10048,
				true);
		AdsMogoAdapterFactory.getLoadedMap().put(10054,
				true);
	}
	/**
	 * 公有自定义类
	 */
	PublicCustom customAd;
	/**
	 * 计时器
	 */
	Timer timer;

	/**
	 * showAd sets htmlWebView for type 6 and gifWebView for type 7, and points currentWebView at
	 * whichever it made last; clearCache nulls the first two but leaves currentWebView set.
	 */
	WebView htmlWebView;
	WebView currentWebView;
	private WebView gifWebView;

	/**
	 * 密度
	 */
	private double density;
	/**
	 * 宽度
	 */
	double adWidth;
	/**
	 * 高度
	 */
	double adHeight;
	/**
	 * 图标大小
	 */
	private double iconSize;
	/**
	 * overlayHeight
	 */
	private double gradientHeight;
	/**
	 * 图标周围边界
	 */
	private double iconMargin;

	public PublicCustomAdapter(AdsMogoLayout adsMoGoLayout, Ration ration) {
		super(adsMoGoLayout, ration);
	}

	/**
	 * Returns null when the layout is gone, the text is empty, any required key is missing or has
	 * the wrong type, a download ad's app is already installed, or a required image or icon cannot
	 * be fetched; otherwise it returns the filled object.
	 */
	private PublicCustom parseCustom(String jsonString) {
		AdsMogoLayout adsMoGoLayout = adMogoLayoutReference.get();
		PublicCustom tmpCustom = null;
		if (adsMoGoLayout == null) {
			return null;
		}
		if (TextUtils.isEmpty(jsonString)) {
			L.e("AdsMOGO SDK", "json is null");
			return null;
		}

		tmpCustom = new PublicCustom();
		try {
			JSONObject json = new JSONObject(jsonString);
			// getInt and getString throw JSONException for a missing key, which is caught below
			// and turns into null, so every key read here must be present in the response.
			tmpCustom.type = json.getInt("ad_type");
			tmpCustom.cid = json.getString("cid");
			tmpCustom.imageLink = json.getString("img_url");
			tmpCustom.iconLink = json.getString("AppIcon");
			tmpCustom.appName = json.getString("AppName");
			tmpCustom.link = json.getString("redirect_url");
			tmpCustom.appDes = json.getString("AppDes");
			tmpCustom.adText = json.getString("ad_text");
			tmpCustom.linkType = json.getInt("link_type");
			tmpCustom.launchType = json.getInt("launch_type");
			JSONArray appImageUrl = json.getJSONArray("AppImage");
			tmpCustom.imageUrlList = parseImageList(appImageUrl);
			tmpCustom.al = json.getInt("al");
			tmpCustom.pn = json.getString("pn");
			// For a download link (linkType 2) with a non-empty pn, an app that is already
			// installed drops the ad; if the activity is gone, the check is skipped and the ad is
			// kept.
			if (!TextUtils.isEmpty(tmpCustom.pn)) {
				if (tmpCustom.linkType == 2) {
					Context activity = adsMoGoLayout.activityReference.get();
					if (activity != null) {
						boolean isAppInstalled = RepeatCheck.isAppInstalled(
								activity, tmpCustom.pn);
						if (isAppInstalled) {
							L.d("AdsMOGO SDK", "app are installed");
							return null;
						}
					}
				}
			}
			// The png size setting rewrites URLs: 1 and 2 swap "76x76" for "38x38" in the icon
			// link, and 3 uses img_url1 when it is non-empty, swaps the icon to "60x60" and each
			// AppImage URL from "104x156" to "208x312"; for example ".../76x76.png" becomes
			// ".../60x60.png" with size 3, and other values leave the URLs as they are.
			int size = adsMoGoLayout.configCenter.getPngSize();
				switch (size) {
				case 1:
					tmpCustom.iconLink = tmpCustom.iconLink.replace("76x76",
							"38x38");

					break;
				case 2:
					tmpCustom.iconLink = tmpCustom.iconLink.replace("76x76",
							"38x38");

					break;
				case 3:
					// With size 3 the img_url1 key must exist, or the JSONException makes the
					// whole ad null.
					tmpCustom.imageLink = json.getString("img_url1").equals("")?tmpCustom.imageLink:json.getString("img_url1");
					tmpCustom.iconLink = tmpCustom.iconLink.replace("76x76",
							"60x60");
					for(int i = 0; i < tmpCustom.imageUrlList.size(); i ++) {
						tmpCustom.imageUrlList.set(i, tmpCustom.imageUrlList.get(i).replace("104x156", "208x312"));
					}
					break;
				}
				
				// Types 6 and 7 skip the download because showAd loads them in a WebView; for
				// other types a non-empty imageLink must download or the ad is dropped, while an
				// empty link leaves image null, which showAd treats as a failure for types 1 and
				// 2.
				if (tmpCustom.type != 6 && tmpCustom.type != 7) {
				if (tmpCustom.imageLink != null
						&& !tmpCustom.imageLink.equals("")) {
					Drawable image = fetchImage(tmpCustom.imageLink);
					if (image == null) {
						L.e("AdsMOGO SDK",
								"custom.image Drawable is null;imageLink>"
										+ tmpCustom.imageLink);
						return null;
					}
					tmpCustom.image = image;
				}
				}

				// The app icon is fetched only for download links, where click may pass it to
				// ShowInfoDialog; a failed fetch drops the ad.
				if (tmpCustom.linkType == 2) {
					if (tmpCustom.iconLink != null
							&& !tmpCustom.iconLink.equals("")) {
						Drawable appIcon = fetchImage(tmpCustom.iconLink);
						if (appIcon == null) {
							L.e("AdsMOGO SDK",
									"custom.appIcon Drawable is null;iconLink>"
											+ tmpCustom.iconLink);
							return null;
						}
						tmpCustom.appIcon = appIcon;
					}
				}
			} catch (JSONException e) {
				L.w("AdsMOGO SDK",
						"parsePublicCustomJson Exception or not have ads" + e);
				return null;
			} 
		// With a non-empty cid, the ration's nid becomes the cid, and its tag becomes
		// "&download=1" for download links or the empty string otherwise.
		if (!TextUtils.isEmpty(tmpCustom.cid)) {

			getRation().nid = tmpCustom.cid;

			String tag = "";
			if (tmpCustom.linkType == 2) {
				tag += "&download=1";
			}

			getRation().tag = tag;
		}

		return tmpCustom;
	}

	/**
	 * 处理图像json数组
	 * 
	 * @param jsonArray
	 *            the json array
	 * @return the list< string>
	 */
	private static List<String> parseImageList(JSONArray jsonArray) {
		// Keeps the array's non-null strings in order, so an empty array gives an empty list; a
		// JSONException discards any partial list and returns null.
		List<String> tmpImgUrlList = new ArrayList<String>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				String imgUrl = jsonArray.getString(i);
				if (imgUrl != null) {
					tmpImgUrlList.add(imgUrl);
				}
			}
		} catch (JSONException e) {
			L.e("AdsMOGO SDK",
					"JSONException in parsing image JSON. This may or may not be fatal.",
					e);
			tmpImgUrlList = null;
		}

		return tmpImgUrlList;
	}

	/** 满足条件时启动统计服务 */
	void startCountService(AdsMogoLayout adsMoGoLayout, int type) {
		// Runs only when al is 1 and the type is neither 45 nor 9; the service gets the package,
		// the current time, app and device ids, the country, and fixed adtype "1" and actype "3".
		if (customAd.al == 1 && type != 45
				&& type != 9) {
			L.d("AdsMOGO SDK", "start CountService");
			Activity activity = adsMoGoLayout.activityReference.get();
			Intent intent = new Intent(activity, CountService.class);
			intent.putExtra("package_name", customAd.pn); // 软件ID
			intent.putExtra("package_time", System.currentTimeMillis()); // 当前时间
			intent.putExtra("appid", adsMoGoLayout.configCenter.getAppid()); // AppID
			intent.putExtra("cid", customAd.cid);
			intent.putExtra("uuid", GetUserInfo.getDeviceID(activity)); // 硬件信息
			intent.putExtra("country", adsMoGoLayout.configCenter
					.getCountryCode()); // 国家编码
			intent.putExtra("adtype", "1"); // 广告类型
			// The ration type is sent as text, so a type of 27 becomes "27".
			intent.putExtra("type", getRation().type + "");
			intent.putExtra("actype", "3");
			intent.putExtra("secondDomain", AdsMogoRequestDomain
					.getSecondDomain());
			activity.startService(intent); // 启动服务
		}
	}

	/**
	 * 通知适配器广告结果
	 *
	 * @param success
	 *            the success
	 */
	final void notifyAdResult(boolean success, ViewGroup bannerView, int width,
			int height) {
		// Does nothing if the layout or activity is gone or RIBAdcount is null; otherwise it
		// records the key "cid|type" as both key and value, for example "abc|27", or "|27" without
		// a cid, before the listener is called.
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		if (adsMogoLayout != null) {
			Activity activity = adsMogoLayout.activityReference.get();
			if (activity != null) {
				if (RIBAdcount == null) {
					L.e("AdsMOGO SDK", "RIBAdcount is null");
				} else {
					StringBuilder nn = new StringBuilder();
					if (customAd != null && !TextUtils.isEmpty(customAd.cid)) {
						nn.append(customAd.cid);
					}
					nn.append("|");
					nn.append(getRation().type);
					RIBAdcount.getNidAndType().put(nn.toString(),
							nn.toString());
					// A finishing activity still gets the key recorded, but the listener is not
					// told the result.
					if (activity.isFinishing()) {
						return;
					}
					if (adsMogoCoreListener != null) {
						if (success) {
							adsMogoCoreListener.requestAdSuccess(bannerView,
									getRation().type, width, height);
						} else {
							adsMogoCoreListener.requestAdFail(bannerView);
						}
					}
				}
			}
		}
	}

	/**
	 * 根据不同的图片地址创建图片Drawable(网络图片).
	 * 
	 * @param imgUrl
	 *            the img url
	 * @return the drawable
	 */
	public static Drawable fetchImage(String imgUrl) {
		// Uses 30-second connect and read timeouts; any exception, such as a null or malformed URL
		// or a network error, is logged and yields null, and createFromStream can also return null
		// for data it cannot decode, which callers treat as a failed fetch.
		Drawable d = null;
		InputStream is = null;
		try {
			URLConnection conn = new URL(imgUrl).openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			is = conn.getInputStream();
			d = Drawable.createFromStream(is, "src");
			is.close();
		} catch (Exception e) {
			L.w("AdsMOGO SDK", "Unable to fetchImage() and imgUrl-->"
					+ imgUrl, e);
			d = null;
		}
		return d;
	}

	/**
	 * 获得自定义广告.
	 * 
	 * @return 自定义广告, 失败时为null
	 */
	public final PublicCustom fetchCustom(String key, int type) {
		// Returns null when the layout or activity is gone, when the call throws, or when
		// parseCustom rejects the response.
		AdsMogoLayout adsMoGoLayout = adMogoLayoutReference.get();
		if (adsMoGoLayout == null) {
			return null;
		}

		Activity activity = adsMoGoLayout.activityReference.get();
		if (activity == null) {
			return null;
		}

		PublicCustom custom = null;

		// Each call makes its own client with 30-second connect and socket timeouts, and the
		// finally block shuts it down.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		String url = "";
		String vad = "";
		String appid = adsMoGoLayout.configCenter.getAppid();

		String countryCode = adsMoGoLayout.configCenter.getCountryCode();

		String did = GetUserInfo.getDeviceID(activity);
		String networkType = GetUserInfo.getNetworkType(activity);
		String cityName = adsMoGoLayout.configCenter.getCityName();
		String lAl = adsMoGoLayout.configCenter.getLatitudeAndlongitude();
		
		// Type 45 uses the exchange template, 27 the mogo template, 48 premium, 54 recommend, and
		// any other type the custom template; each template takes its arguments in a different
		// order, so edits must match the format strings they fill.
		if (type == 45) {
			url = String
					.format(AdsMogoRequestDomain.urlExchange, appid, "1",
							countryCode, did, networkType);
		} else if (type == 27) {
			url = String.format(AdsMogoRequestDomain.urlMogo, appid, key, "1",
					countryCode, did, networkType, 0);

			// 请求头c的签名
			String sf = String.valueOf(appid);
			StringBuilder srect = new StringBuilder();
			srect = srect.append(sf).append("1").append(countryCode);

			StringBuilder preMid = srect.append("2").append(networkType)
					.append(did).append(key);
			String ssign = preMid.append("SIGN_SECRET_PLACEHOLDER")
					.toString();
			vad = AdsMogoUtilTool.convertToHex(ssign);

		} else if (type == 48) {
			url = String.format(AdsMogoRequestDomain.urlPremium, appid, key,
					did, "1", countryCode, networkType);

		} else if (type == 54) {
			url = String.format(AdsMogoRequestDomain.urlRecommend, appid, key,
					did, "1", countryCode, networkType);
		} else {
			url = String.format(AdsMogoRequestDomain.urlCustom, appid, key,
					did, countryCode, "1");

		}
		// The city is URL-encoded and the location is appended as given, each only when non-empty;
		// the MAC is always appended with its colons removed, so "aa:bb:cc" becomes "aabbcc".
		if (!TextUtils.isEmpty(cityName)) {
			url += "&area=" + URLEncoder.encode(cityName);
		}
		if (!TextUtils.isEmpty(lAl)) {
			url += "&ll=" + lAl;
		}
		url += "&mac=" + GetUserInfo.getIDByMAC(activity).replace(":", "");

		// 随机选择一个域名
		int r = (int) (new Random().nextDouble() * AdsMogoRequestDomain
				.getThirdDomains().size());
		String contiPath = AdsMogoRequestDomain.getThirdDomains().get(r);
		url = "http://cus." + AdsMogoRequestDomain.getSecondDomain() + contiPath + url;
		HttpGet request = new HttpGet(url);

		// Only type 27 sends the signature header.
		if (type == 27) {
			request.setHeader("c", vad);
		}
		try {
			HttpResponse response = httpClient.execute(request);
			L.d("AdsMOGO SDK", response.getStatusLine().toString());
			/**
			 * 得到应答的字符串，这也是一个 JSON 格式保存的数据
			 */

			HttpEntity entity = response.getEntity();
			// This early return still runs the finally block, so the client is shut down on every
			// path.
			if (entity == null) {
				L.e("AdsMOGO SDK", "PublicCustom entity is null");
				return null;
			}
			String retSrc = EntityUtils.toString(entity);
			custom = parseCustom(retSrc);
		} catch (ClientProtocolException e) {
			L.e("AdsMOGO SDK",
					"Caught ClientProtocolException in getAd()", e);
		} catch (IOException e) {
			L.e("AdsMOGO SDK", "Caught IOException in getAd()", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return custom;

	}

	/**
	 * 显示广告.
	 */
	public final void showAd() {
		// Returns quietly if the layout or activity is gone; a null customAd is reported as a
		// failure with no view.
		AdsMogoLayout adsMoGoLayout = adMogoLayoutReference.get();
		if (adsMoGoLayout == null) {
			return;
		}
		Activity activity = adsMoGoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		if (customAd == null) {
			notifyAdResult(false, null, 0, 0);
			return;

		}
		RelativeLayout bannerView;
		// The banner, icon, gradient and margin sizes are derived from 320, 50, 42, 20 and 4 using
		// the screen density, and they feed the layout params below.
		density = AdsMogoScreenCalc.getDensity(activity);
		adWidth = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		adHeight = AdsMogoScreenCalc.convertToScreenPixels(50, density);
		iconSize = AdsMogoScreenCalc.convertToScreenPixels(42, density);
		gradientHeight = AdsMogoScreenCalc.convertToScreenPixels(20, density);
		iconMargin = AdsMogoScreenCalc.convertToScreenPixels(4, density);
		Extra extra = adsMoGoLayout.configCenter.adsMogoConfigDataList
				.getCurConfigData().getExtra();

		// Types 1 and 2 report their result right away; types 6 and 7 report nothing here and
		// leave the rest to the AdWebViewClient built with this adapter; any other type fails.
		switch (customAd.type) {
		// banner ad
		case 1:

			L.d("AdsMOGO SDK", "Serving custom type: banner");

			bannerView = new RelativeLayout(activity);

			// Picture Ad
			if (customAd.image == null) {
				notifyAdResult(false, bannerView, 0, 0);
				return;
			}

			ImageView imageView = new ImageView(activity);
			imageView.setImageDrawable(customAd.image);
			// The picture fills a centered area of adWidth by adHeight with center crop, but the
			// result reports WRAP_CONTENT rather than those sizes.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) adWidth,
					(int) adHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bannerView.addView(imageView, params);

			notifyAdResult(true, bannerView, RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			break;
		// icon ad
		case 2:
			L.d("AdsMOGO SDK", "Serving custom type: icon");

			bannerView = new RelativeLayout(activity);

			if (customAd.image == null) {
				notifyAdResult(false, null, 0, 0);
				return;
			}

			FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
					(int) adWidth, (int) adHeight);

			bannerView.setLayoutParams(bannerParams);

			ImageView overlayView = new ImageView(activity);
			// The background colour and, below, the text colour come from the current config's
			// extra RGB values.
			int adColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);

			// A white gradient fading from alpha 100 to 0 covers the top gradientHeight pixels of
			// the banner.
			GradientDrawable gradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							Color.argb(100, 255, 255, 255),
							Color.argb(0, 255, 255, 255) });

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, (int) gradientHeight);
			overlayView.setBackgroundDrawable(gradient);
			bannerView.addView(overlayView, layoutParams);
			bannerView.setBackgroundColor(adColor);

			// load the icon as an image view
			ImageView iconView = new ImageView(activity);
			iconView.setImageDrawable(customAd.image);
			// The fixed id lets the text view's RIGHT_OF rule place the text beside the icon.
			iconView.setId(10);

			// Assemble and add the icon and text views to the banner view
			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
					(int) iconSize, (int) iconSize);
			iconParams.setMargins((int) iconMargin, (int) iconMargin,
					(int) iconMargin, (int) iconMargin);
			bannerView.addView(iconView, iconParams);
			TextView textView = new TextView(activity);
			try {
				if (customAd.adText == null) {
					notifyAdResult(false, null, 0, 0);
				}

			} catch (Exception e) {
				customAd.adText = "Haven't description!";
			}
			textView.setText(customAd.adText);
			textView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
			textView.setTextColor(Color.rgb(extra.fgRed, extra.fgGreen,
					extra.fgBlue));
			// The text is bold, size 16, at most two lines, and vertically centered to the right
			// of the icon; the result reports the computed adWidth and adHeight.
			textView.setMaxLines(2);
			textView.setTextSize(16);
			RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			textParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
			textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			bannerView.addView(textView, textParams);

			notifyAdResult(true, bannerView, (int) adWidth, (int) adHeight);

			break;

		case 6:
			L.d("AdsMOGO SDK", "Serving custom type: html");

			// For type 6, adText holds the HTML markup itself, so an empty value fails the ad.
			if (customAd == null || customAd.adText == null
					|| customAd.adText.equals("")) {
				L.w("AdsMOGO SDK", "html content is null or length is 0");
				notifyAdResult(false, null, 0, 0);
				return;
			}

			htmlWebView = new WebView(activity);
			currentWebView = htmlWebView;
			// JavaScript and script-opened windows are enabled only for the HTML ad; the GIF view
			// keeps the default settings.
			htmlWebView.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);
			htmlWebView.getSettings().setJavaScriptEnabled(true);
			// 去掉WebView出现的滚动条
			htmlWebView.setVerticalScrollBarEnabled(false);
			htmlWebView.setHorizontalScrollbarOverlay(false);
			htmlWebView.setWebViewClient(new AdWebViewClient(this, this));
			htmlWebView.loadDataWithBaseURL(null, customAd.adText,
					"text/html", "UTF-8", null);

			return;

		case 7:
			L.d("AdsMOGO SDK", "Serving custom type: gif");

			if (customAd == null || customAd.imageLink == null
					|| customAd.imageLink.equals("")) {
				L.w("AdsMOGO SDK", "gif image link is null or length is 0");
				notifyAdResult(false, null, 0, 0);
				return;
			}

			gifWebView = new WebView(activity);
			currentWebView = gifWebView;
			gifWebView.setVerticalScrollBarEnabled(false);
			gifWebView.setHorizontalScrollbarOverlay(false);
			gifWebView.setWebViewClient(new AdWebViewClient(this, this));
			// The GIF link is wrapped in an img tag of 320 by 50 with no padding or margin, so the
			// page shows only the image.
			String data = "<body style=\"padding:0; margin:0\"><img src=\""
					+ customAd.imageLink
					+ "\" "
					+ "width=320 height=50 border=0 align=\"middle\" /></body>";
			gifWebView.loadData(data, "text/html", "UTF-8");

			return;

		default:
			L.w("AdsMOGO SDK", "Unknown custom type!");
			notifyAdResult(false, null, 0, 0);
			return;
		}

		// Only types 1 and 2 reach this point, and by then the drawable is already set in the
		// ImageView.
		if (customAd != null && customAd.image != null) {
			customAd.image = null;
		}

	}

	/** 是否重复下载 */
	public final void checkAppRepeated() {
		// Checks the app by its pn only when customAd is set and the pn is non-empty; the call's
		// result is not used here.
		if (customAd != null) {
			if (!TextUtils.isEmpty(customAd.pn)) {
				AdsMogoLayout adsMoGoLayout = adMogoLayoutReference.get();
				Context activity = adsMoGoLayout.activityReference.get();
				RepeatCheck.isAppRepeated(activity, customAd.pn);
			}
		}
	}

	/**
	 * 统计点击数.
	 */
	public final void sendCountClick() {
		// Counts a click on the ration only while the core reference still holds a core.
		AdsMogoCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}
		L.v("AdsMOGO SDK", "sendCountClick finish");
	}

	@Override
	public void clearCache() {
		// Each WebView is cleared, including disk files, and then dropped, so a second call does
		// nothing.
		if (htmlWebView != null) {
			htmlWebView.clearCache(true);
			htmlWebView = null;
		}
		if (gifWebView != null) {
			gifWebView.clearCache(true);
			gifWebView = null;
		}
	}

	@Override
	public Ration click() {
		// The ration is returned only for linkType 1 when the in-app page cannot start, and for
		// link types other than 1 and 2; all other paths return null.
		Ration resultRation = null;

		if (customAd == null || customAd.link == null) {
			L.w("AdsMOGO SDK",
					"In onInterceptTouchEvent(), but custom.link is null");

		} else {
			AdsMogoLayout adsMoGoLayout = adMogoLayoutReference.get();

			Context activity = adsMoGoLayout.activityReference.get();
			if (customAd.linkType == 2) {
				// The orientation is used only by ShowInfoDialog; an undefined orientation counts
				// as portrait.
				boolean isLandScape = false;
				// Determine the orientation
				switch (activity.getResources().getConfiguration().orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:
					isLandScape = true;
					break;
				case Configuration.ORIENTATION_PORTRAIT:
					isLandScape = false;
					break;
				case Configuration.ORIENTATION_UNDEFINED:
					isLandScape = false;

				}

				// With launchType 2, the layout flag decides between a confirmation dialog and an
				// immediate download; any other launchType shows the info dialog and starts the
				// count service.
				if (customAd.launchType == 2) {
					if (adsMoGoLayout.downloadIsShowDialog) { // 在下载情况下之前是否需要弹出对话框

						// Default to English language.
						String title = "Message";
						String message = "Are you sure you want to download?";
						String okStr = "OK";
						String cancelStr = "Cancel";

						// Check for Chinese.
						if (adsMoGoLayout.configCenter.getCountryCode()
								.equalsIgnoreCase("cn")) {
							title = "提示";
							message = "确定要下载吗?";
							okStr = "确认";
							cancelStr = "取消";
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setMessage(message)
								.setTitle(title)
								.setPositiveButton(okStr,
										new DownloadConfirmListener(this, activity,
												adsMoGoLayout))
								.setNegativeButton(cancelStr,
										new DownloadCancelListener(this));
						AlertDialog dialog = builder.create();
						dialog.show();

					} else { // 直接下载
						// A direct download also counts the click, starts the count service and
						// checks the app, which in the dialog case is left to the button
						// listeners.
						AdsMogoCore core = adsMogoCoreReference.get();
						AdsMogoUtilTool.downloadAPK(getRation().type,
								customAd.cid, customAd.link, customAd.appName,
								activity);
						if (core != null) {
							core.countClick(getRation());
						}
						startCountService(adsMoGoLayout, getRation().type);
						checkAppRepeated();
					}
				} else {
					ShowInfoDialog dialog = new ShowInfoDialog(
							getRation().type, customAd.cid, adsMoGoLayout,
							activity, customAd.appIcon, customAd.appName,
							customAd.appDes, customAd.imageUrlList,
							customAd.link, isLandScape, this);
					dialog.show();
					startCountService(adsMoGoLayout, getRation().type);
				}

			} else if (customAd.linkType == 1) {
				try {
					// The static adapter field is set before the activity starts and cleared if
					// starting it throws; the link then opens in the system's ACTION_VIEW handler.
					AdsMogoWebView.adapter = this;
					Intent intent = new Intent(activity, AdsMogoWebView.class);
					Bundle conData = new Bundle();
					conData.putString("link", customAd.link);
					intent.putExtras(conData);
					activity.startActivity(intent);

				} catch (Exception e) {
					AdsMogoWebView.adapter = null;
					Intent toAppActivity = new Intent();
					toAppActivity.setAction(Intent.ACTION_VIEW);
					Uri u = Uri.parse(customAd.link);
					toAppActivity.setData(u);
					activity.startActivity(toAppActivity);
					resultRation = getRation();
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(customAd.link));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// This is video only
					if (customAd.linkType == 4) {
						Uri uri = Uri.parse(customAd.link);
						intent.setDataAndType(uri, "video/*");
					}

					// This is music only
					if (customAd.linkType == 5) {
						Uri uri = Uri.parse(customAd.link);
						intent.setDataAndType(uri, "audio/*");
					}
					activity.startActivity(intent);
				} catch (Exception e) {
					L.w("AdsMOGO SDK", "onclick open activity err:" + e);
				}

				resultRation = getRation();
			}
		}
		return resultRation;
	}

	@Override
	public void onPageComplete() {
		// After the base class handles the page, a click is counted whenever the core reference
		// still holds a core.
		super.onPageComplete();
		AdsMogoCore core = adsMogoCoreReference.get();
		if (core != null) {
			core.countClick(getRation());
		}


	}

	/* (non-Javadoc)
	 * @see com.adsmogo.adapters.AdsMogoAdapter#finish()
	 */
	@Override
	public void finish() {
		// Clearing the listener means any later notifyAdResult call still records its key but
		// reports to no one.
		adsMogoCoreListener = null;
		L.d("AdsMOGO SDK", "Ad Finished");
	}

	@Override
	public void handle() {
		AdsMogoLayout adMogoLayout = adMogoLayoutReference
				.get();
		if (adMogoLayout != null) {
			// The request task is scheduled with no delay; a true result from schedule is reported
			// as a failure through requestAdFail when a listener is set, and a gone layout only
			// logs.
			if (adMogoLayout.scheduler.schedule(new AdRequestTask(
					this, this), 0, TimeUnit.SECONDS)) {
				if (adsMogoCoreListener != null) {
					adsMogoCoreListener.requestAdFail(null);
				}
			}
		} else {

			L.w("AdsMOGO SDK",
					"handle AdsMogoLayout reference fail AdMogo will sleep");
		}
	}
}
