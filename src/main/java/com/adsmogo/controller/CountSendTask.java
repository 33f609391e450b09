/*
 * Runs on a thread started by resetAdsCount and sends the cloned counting batch with the given
 * context, which may be null.
 */
package com.adsmogo.controller;

import android.content.Context;

import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.controller.count.AdsCountSender;

final class CountSendTask implements Runnable {
    private AdsCount adsCount;
    private Context context;

    public CountSendTask(AdsMogoCore adsMogoCore, AdsCount adsCount, Context context) {
        this.adsCount = adsCount;
        this.context = context;
    }

    @Override
    public final void run() {
        new AdsCountSender().send(adsCount, context);
    }

}
