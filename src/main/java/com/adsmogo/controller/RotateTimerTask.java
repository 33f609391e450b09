/*
 * Runs on the core's Timer thread when a scheduled delay ends. It sets rotateStartTime to -1, then
 * calls requestNextAd with the scheduled type.
 */
package com.adsmogo.controller;

import java.util.TimerTask;

final class RotateTimerTask extends TimerTask {
    private AdsMogoCore core;
    private int requestType = 0;

    public RotateTimerTask(AdsMogoCore adsMogoCore, int type) {
        core = adsMogoCore;
        requestType = type;
    }

    @Override
    public final void run() {
        core.rotateStartTime = -1;
        core.requestNextAd(requestType);
    }
}
