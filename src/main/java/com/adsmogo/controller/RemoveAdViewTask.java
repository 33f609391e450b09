/*
 * Posted by requestAdFail to the layout handler, so the failed ad view is removed on the handler's
 * thread. A null layout or view does nothing.
 */
package com.adsmogo.controller;

import android.view.ViewGroup;

import com.adsmogo.util.L;

final class RemoveAdViewTask implements Runnable {
    private ViewGroup adView;
    private AdsMogoCore core;

    public RemoveAdViewTask(AdsMogoCore adsMogoCore, ViewGroup adView) {
        this.core = adsMogoCore;
        this.adView = adView;
    }

    @Override
    public final void run() {
        if (core.layout != null
                && adView != null) {
            L.i("AdsMOGO SDK", "RemoveAdView>" + adView);
            core.layout.removeView(adView);
        }
    }

}
