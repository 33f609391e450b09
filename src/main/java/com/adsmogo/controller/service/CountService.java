/*
 * Service that watches for an advertised app's install. Each start runs its own thread. That
 * thread polls every 10 seconds until the package named in the intent is installed or 30 minutes
 * past package_time have gone by. It then sends one install GET built from the intent's extras and
 * stops that start id.
 */
package com.adsmogo.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.adsmogo.controller.AdsMogoNetWorkHelper;
import com.adsmogo.util.AdsMogoRequestDomain;
import com.adsmogo.util.L;
import com.adsmogo.util.RepeatCheck;

/**
 * 统计安装: 下载的应用装上后向统计服务器报告一次.
 */
public class CountService extends Service {
	/** 检查间隔 */
	private static final long CHECK_INTERVAL = 10 * 1000L;
	/** 从点击起最长等待时间 */
	private static final long MAX_WAIT = 30 * 60 * 1000L;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service works only through startService.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String pn = intent.getStringExtra("package_name");
				// Without package_time, the 30-minute window counts from now.
				long end = intent.getLongExtra("package_time",
						System.currentTimeMillis()) + MAX_WAIT;
				try {
					// An empty package name skips the loop, and the service stops at once.
					while (!TextUtils.isEmpty(pn)
							&& System.currentTimeMillis() < end) {
						if (RepeatCheck.isAppInstalled(CountService.this, pn)) {
							String url = AdsMogoRequestDomain.getCountServer(intent
									.getStringExtra("secondDomain"))
									+ String.format(AdsMogoRequestDomain.urlInstall,
											intent.getStringExtra("appid"),
											intent.getStringExtra("cid"), pn,
											intent.getStringExtra("uuid"),
											intent.getStringExtra("country"),
											intent.getStringExtra("adtype"),
											intent.getStringExtra("type"),
											intent.getStringExtra("actype"));
							new AdsMogoNetWorkHelper().getContentByGetType(url);
							L.d("AdsMOGO SDK", "install counted: " + pn);
							break;
						}
						Thread.sleep(CHECK_INTERVAL);
					}
				} catch (InterruptedException e) {
					L.w("AdsMOGO SDK", "CountService interrupted");
				}
				stopSelf(startId);
			}
		}).start();
		// The service is not restarted if it is killed, so a pending watch is lost.
		return START_NOT_STICKY;
	}
}
