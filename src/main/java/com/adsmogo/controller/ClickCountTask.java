/*
 * Runs on a thread started by countClick and sends one click for the ration through
 * AdsCountSender. The layout is held weakly, so if it has been collected, the click is dropped.
 */
package com.adsmogo.controller;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.count.AdsCountSender;
import com.adsmogo.model.obj.Ration;

import java.lang.ref.WeakReference;

final class ClickCountTask implements Runnable {
    private WeakReference<AdsMogoLayout> layoutRef;
    private Ration ration;

    public ClickCountTask(AdsMogoCore adsMogoCore, AdsMogoLayout layout,
                          Ration pRation) {
        layoutRef = new WeakReference<AdsMogoLayout>(layout);
        ration = pRation;
    }

    @Override
    public final void run() {
        AdsMogoLayout layoutObj = layoutRef.get();
        if (layoutObj != null) {
            AdsCountSender.sendClick(layoutObj, ration);
        }
    }

}
