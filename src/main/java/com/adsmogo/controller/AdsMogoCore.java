/*
 * Drives ad rotation for one layout. requestNextAd takes the next ration from RationManager and
 * posts a RequestAdTask to the layout handler. The adapter answers through requestAdSuccess or
 * requestAdFail, and onAdShown schedules the next round on a java.util.Timer after the configured
 * cycle time. The stopped flag gates every round: pauseRotate and startRotate switch rotation off
 * and on, and a success that arrives while stopped is cached for startRotate to replay. Adapters
 * live in adapterMap under their toString() keys; curReqAdapterKey, showingAdapterKey and
 * curFailAdapterKey track the requested, the displayed and the failed one, while request counts go
 * out in batches through resetAdsCount and clicks one at a time through countClick.
 */
package com.adsmogo.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.adview.ShowAdViewTask;
import com.adsmogo.controller.count.AdsCount;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.model.obj.AdsModel;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Timer;

public class AdsMogoCore implements AdsMogoCoreListener {
    public AdsMogoLayout layout; // 顶级view
    private RationManager rationPool; // 广告平台的列表
    private Timer rotateTimer; // 计时器
    /**
     * Request type used for every regular rotation. requestAdFail schedules type 0 instead, so
     * requestNextAd tells nextRation whether a round follows a shown ad or a failed request.
     */
    private int defaultRequestType = 1;
    // 计数
    AdsCount adsCount;
    // adapters
    LinkedHashMap<String, AdsMogoAdapter> adapterMap;

    // 轮询计数
    private int rotateCount = 0;
    // 是否停止轮询
    public boolean stopped = true;
    // 是后有还点击广告，如果用户在一次轮询中点击了广告，则该广告被点击，不再上报任何点击
    private boolean clicked = false;

    /**
     * The two callback targets get the same events. listener is called directly; listenerObject is
     * looked up by method name and parameter types through AdsMogoUtilTool and invoked
     * reflectively.
     */
    AdsMogoListener listener;
    Object listenerObject;

    /**
     * Key of the adapter requested last, written by RequestAdTask as adapter.toString(). It is
     * package-private because that task sets it.
     */
    String curReqAdapterKey;
    /**
     * These two keys are copied from curReqAdapterKey, one when a request fails and one when an ad
     * is shown. Comparing either with curReqAdapterKey tells whether the latest request has
     * already finished.
     */
    private String curFailAdapterKey;
    private String showingAdapterKey;
    /**
     * 开始轮询时间
     */
    long rotateStartTime = -1;
    /**
     * 暂停计时器时间
     */
    private long pauseTime = -1;
    /**
     * 缓存广告model
     */
    private AdsModel cachedAdModel = null;
    /**
     * For ad type 128 this flag is set or flipped instead of starting the timer. While it is true,
     * startRotate refuses to restart for that type.
     */
    private boolean fullScreenShowed = false;
    /**
     * 广告请求状态
     */
    private int adRequestState = 0;

    /**
     * The layout must already have configCenter and activityReference set, since both are read
     * here.
     */
    public AdsMogoCore(AdsMogoLayout layout, AdsMogoListener listener,
                       Object objListener) {
        this.layout = layout;
        this.listener = listener;
        this.listenerObject = objListener;

        this.rationPool = new RationManager(this.layout.configCenter);
        this.rotateTimer = new Timer();
        adsCount = new AdsCount(layout.activityReference.get());
        adapterMap = new LinkedHashMap<String, AdsMogoAdapter>();
    }

    /*
     * 从广告列表中装载广告
     */

    void requestNextAd(int type) {
        // A timer task that fires after pauseRotate or the layout's clearThread lands here and does
        // nothing.
        if (this.stopped || layout.scheduler.isShutdown()) {
            // 如果停止轮询，则返回
            return;
        }
        // With a null or empty ration list the method logs and returns without scheduling
        // anything, so no later round follows until requestNextAd is called again.
        boolean hasRations = rationPool.rationList != null
                && rationPool.rationList.size() > 0;
        if (!hasRations) {
            L.e("AdsMOGO SDK", "Sum of ration weights is 0 - no ads to be shown");
            return;
        } else {
            // Type 1 (regular rotation) gives true here and type 0 (scheduled by requestAdFail)
            // gives false.
            boolean isdefaultAd = (type == defaultRequestType);
            // 取得下一个广告平台
            Ration ration = rationPool.nextRation(isdefaultAd);
            L.i("AdsMOGO SDK", "private void core ration -->" + ration);
            // Posting the task makes adapter creation and handle() run on the layout handler's
            // thread rather than the Timer thread that usually calls this method.
            if (ration != null) {
                // 装载广告
                layout.handler.post(new RequestAdTask(this, ration));
            } else {// 没有下一个广告平台
                // No ration was returned. For types other than 128 a new round starts after a full
                // cycle; for example, a cycleTime of 30 gives 30000 ms.
                if (layout != null
                        && layout.configCenter != null
                        && layout.configCenter.getAdType() != 128) {
                    scheduleRotate(
                            layout.configCenter.adsMogoConfigDataList
                                    .getCurConfigData().getExtra().cycleTime * 1000,
                            defaultRequestType);
                } else {
                    fullScreenShowed = !fullScreenShowed;
                }
                // Drops the adapter of the last request and clears its key. With curReqAdapterKey
                // null, startRotate takes the fresh-request path.
                if (adapterMap != null && !adapterMap.isEmpty() && curReqAdapterKey != null) {
                    adapterMap.remove(curReqAdapterKey);
                }
                curReqAdapterKey = null;
                // Only a round that recorded requests marks its batch with bk 1, sends it and
                // reports the failure to both listeners. A round with no counted requests ends
                // silently.
                if (adsCount != null && adsCount.getNidAndType().size() > 0) {
                    adsCount.setBk(1);
                    resetAdsCount();
                    if (listener != null){
                        listener.onFailedReceiveAd();
                    }
                    if (listenerObject != null){
                        Method method = AdsMogoUtilTool.getMethod(listenerObject, "onFailedReceiveAd");
                        AdsMogoUtilTool.invokeMethod(method, listenerObject);
                    }
                }
                return;
            }
        }
    }

    /**
     * 提交计时器，轮询广告
     * @param milliseconds 毫秒
     */
    private void scheduleRotate(int milliseconds, int type) {
        // A cancelled java.util.Timer accepts no new tasks, so every schedule replaces it.
        // Cancelling first also drops any round still queued.
        rotateTimer.cancel();
        rotateTimer = new Timer();
        RotateTimerTask timerTask = new RotateTimerTask(this, type);
        rotateTimer.schedule(timerTask, milliseconds);
        // startRotate uses this start time and the cleared pauseTime to work out the remaining
        // delay after a pause.
        rotateStartTime = System.currentTimeMillis();
        pauseTime = -1;
    }

    /**
     * 展现广告触发动作
     * @param adView 广告引用
     */
    private void onAdShown(ViewGroup adView) {
        // The previously shown adapter is removed and its cache cleared before the new request
        // becomes the showing one.
        if (!TextUtils.isEmpty(showingAdapterKey)){
            AdsMogoAdapter adapter = adapterMap.remove(showingAdapterKey);
            if (adapter != null){
                adapter.clearCache();
            }
        }
        showingAdapterKey = curReqAdapterKey;
        // Resets the one-click-per-ad guard checked by clickAd and countClick.
        clicked = false;
        int milliseconds = layout.configCenter.adsMogoConfigDataList
                .getCurConfigData().getExtra().cycleTime * 1000;
        L.d("AdsMOGO SDK",
                "After " + milliseconds + "ms in rotation");
        // 非全屏广告则开始计时
        if (layout.configCenter.getAdType() != 128) {
            scheduleRotate(milliseconds, defaultRequestType);
        } else {
            // Type 128 does not rotate. The flag set here keeps startRotate from restarting it.
            fullScreenShowed = true;
        }
        // Each shown ad closes the current counting batch and starts a new one.
        resetAdsCount();
        // 如果存在广告监听接口
        if (listener != null) {
            // The name comes from the now-showing adapter's ration. An empty name is reported as
            // "补余", and a missing adapter or ration gives "".
            AdsMogoAdapter adapter = adapterMap != null ? adapterMap
                    .get(showingAdapterKey) : null;
            Ration ration = null;
            String adName = "";
            if (adapter != null) {
                ration = adapter.getRation();
                if (ration != null) {
                    adName = ration.name.equals("") ? "补余" : ration.name;
                }
            }
            listener.onReceiveAd(adView, adName);
        }
        if (listenerObject != null) {
            AdsMogoAdapter adapter = adapterMap != null ? adapterMap
                    .get(showingAdapterKey) : null;
            Ration ration = null;
            String adName = "";
            if (adapter != null) {
                ration = adapter.getRation();
                if (ration != null) {
                    adName = ration.name.equals("") ? "补余" : ration.name;
                }
            }
            Method method = AdsMogoUtilTool.getMethod(listenerObject, "onReceiveAd",
                    ViewGroup.class, String.class);
            AdsMogoUtilTool.invokeMethod(method, listenerObject, adView, adName);
        }
    }

    /**
     * 重置和发送计数
     */
    private void resetAdsCount(){
        // Sends only when the batch holds at least one nid|type entry. adtype is 6 for ad type 128
        // and 1 otherwise, and a clone goes to a background thread.
        if (adsCount != null && adsCount.getNidAndType().size() > 0) {
            int adtype = 1;
            switch (layout.configCenter.getAdType()){
                case 128:
                    adtype = 6;
                    break;
                default:
                    break;
            }
            adsCount.setAid(layout.configCenter.getAppid());
            adsCount.setCn(layout.configCenter.adsMogoConfigDataList.getCurConfigData().getCn());
            adsCount.setAdtype(adtype);
            adsCount.setLc(layout.configCenter.getCityName());
            // Context stays null if layout is null; CountSendTask passes it on unchanged.
            Context context = null;
            if (layout != null){
                context = layout.activityReference.get();
            }
            CountSendTask task = new CountSendTask(this, adsCount.clone(), context);
            new Thread(task).start();
        }
        // The field is replaced with a fresh counter on every call, even when nothing was sent.
        adsCount = new AdsCount(layout.activityReference.get());
    }

    public final void pauseRotate() {
        L.d("AdsMOGO SDK","core puseRotate");
        // cancel drops queued rounds, and stopped makes requestNextAd return at once for a task
        // already running. pauseTime feeds the resume arithmetic in startRotate.
        stopped = true;
        rotateTimer.cancel();
        pauseTime = System.currentTimeMillis();
    }

    public final void setListener(AdsMogoListener listener) {
        this.listener = listener;
    }

    public final void setListenerObject(Object listenerObject) {
        this.listenerObject = listenerObject;
    }

    /**
     * adwo广告轮询暂停处理
     */
    public void adwoPuseRotate(){
        L.d("AdsMOGO SDK","core adwoPuseRotate");
        // Pauses only when the latest request is the one showing or the one that failed, that is,
        // when no request is in flight. The keys are compared by reference, and they match because
        // both fields are copied from curReqAdapterKey.
        if (showingAdapterKey != null && curReqAdapterKey != null && showingAdapterKey == curReqAdapterKey){
            stopped = true;
            rotateTimer.cancel();
            pauseTime = System.currentTimeMillis();
        }else if (curFailAdapterKey != null && curReqAdapterKey != null && curFailAdapterKey == curReqAdapterKey){
            stopped = true;
            rotateTimer.cancel();
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * 触发adapter的点击动作
     */
    public final void clickAd() {
        // 触发adapter的点击动作
        if (!TextUtils.isEmpty(showingAdapterKey) && adapterMap != null && !adapterMap.isEmpty()){
            AdsMogoAdapter adapter = adapterMap.get(showingAdapterKey);
            // clicked stays true until the next onAdShown, so only the first click per shown ad is
            // reported. A null ration from click() counts nothing.
            if (adapter != null && !clicked) {
                Ration ration = adapter.click();
                if (ration != null) {
                    countClick(ration);
                }
            }
        }
    }

    public final AdsMogoListener getListener() {
        return listener;
    }

    /**
     * 点击计数
     * @param ration 广告平台
     */
    public void countClick(Ration ration) {
        // countClick is public and repeats the guard, so a direct call obeys the same one-click
        // rule.
        if (!TextUtils.isEmpty(showingAdapterKey) && adapterMap != null && !adapterMap.isEmpty()){
            AdsMogoAdapter adapter = adapterMap.get(showingAdapterKey);
            if (adapter != null && !clicked) {
                clicked = true;
                // 通知监听接口
                if (listener != null) {
                    String adName = "";
                    if (ration != null) {
                        adName = ration.name.equals("") ? "补余" : ration.name;
                    }
                    listener.onClickAd(adName);
                }
                if (listenerObject != null) {
                    String adName = "";
                    if (ration != null) {
                        adName = ration.name.equals("") ? "补余" : ration.name;
                    }
                    Method method = AdsMogoUtilTool.getMethod(listenerObject, "onClickAd",
                            String.class);
                    AdsMogoUtilTool.invokeMethod(method, listenerObject, adName);
                }

                // The click is sent on its own thread; the task holds the layout only weakly.
                ClickCountTask task = new ClickCountTask(this, this.layout, ration);
                new Thread(task).start();
            }
        }
    }

    public final Object getListenerObject() {
        return listenerObject;
    }

    @Override
    public void requestAdFail(ViewGroup adView) {
        // 移除失败的广告view
        if (adView != null && layout != null) {
            // Removal is posted so the view is detached on the layout handler's thread.
            layout.handler.post(new RemoveAdViewTask(this, adView));
        }
        // 设置核心状态为已请求
        adRequestState = 1;
        // The failed key is recorded so startRotate can replay this failure. The zero-delay type-0
        // schedule starts the next request at once, but when stopped is set, requestNextAd ignores
        // it.
        curFailAdapterKey = curReqAdapterKey;
        // 请求下一次广告
        scheduleRotate(0, 0);
    }

    @Override
    public void requestAdSuccess(ViewGroup adView, int type) {
        // 设置核心状态为已请求
        adRequestState = 1;
        AdsMogoLayout adsMogoLayout = layout.adsMogoLayoutReference.get();
        // While stopped, for types other than 128, the view is cached instead of shown. Width and
        // height of -3 mark this two-argument form, and startRotate checks them to replay the
        // matching overload.
        if (stopped && adsMogoLayout.configCenter.getAdType() != 128){
            cachedAdModel = new AdsModel(-3, -3);
            cachedAdModel.setAdView(adView);
            cachedAdModel.setType(type);
        }else{
            cachedAdModel = null;
            // For type 128 no ShowAdViewTask is posted; fullScreenShowed is flipped and then set
            // true by onAdShown.
            if (adsMogoLayout.configCenter.getAdType() != 128) {
                // 通知广播刷新
                adsMogoLayout.handler
                        .post(new ShowAdViewTask(adsMogoLayout, adView, type));
            } else {
                fullScreenShowed = !fullScreenShowed;
            }
            onAdShown(adView);
        }
    }

    @Override
    public void requestAdSuccess(ViewGroup adView, int type, int width,
                                 int height) {
        adRequestState = 1;
        AdsMogoLayout adsMogoLayout = layout.adsMogoLayoutReference.get();
        // Same caching as the two-argument form, but it keeps the real width and height.
        if (stopped && adsMogoLayout.configCenter.getAdType() != 128){
            cachedAdModel = new AdsModel(width, height);
            cachedAdModel.setAdView(adView);
            cachedAdModel.setType(type);
        }else{
            cachedAdModel = null;
            // Unlike the two-argument form, the view is posted for display whatever the ad type.
            if (adsMogoLayout.configCenter.getAdType() == 128) {
                fullScreenShowed = !fullScreenShowed;
            }
            // 通知广播刷新
            adsMogoLayout.handler
                    .post(new ShowAdViewTask(adsMogoLayout, adView, type,
                            width, height));
            onAdShown(adView);
        }
    }

    /**
     * 开始轮询广告
     */
    public void startRotate() {
        L.d("AdsMOGO SDK","core startRotate");
        // Does nothing if rotation is already running, or for type 128 once fullScreenShowed is
        // true.
        if (!stopped) {
            // 如果轮询计时器已经开启，则不再启动
            L.i("AdsMOGO SDK",
                    "startRotate not Stop");
        } else if (fullScreenShowed
                && layout.configCenter.getAdType() == 128) {
            L.i("AdsMOGO SDK", "isShowedFullScreenAd >" + fullScreenShowed);
        } else {
            stopped = false;
            // This branch runs when no request is pending: none was made, or the latest is the one
            // showing. Otherwise a request is still in flight or finished while stopped, and the
            // else branch handles that.
            if(adRequestState == -1 || curReqAdapterKey == null || showingAdapterKey == curReqAdapterKey){
                boolean isImproveClick = layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().improveClick == 1;
                // Requests at once when no pause was recorded since the last schedule, or when
                // improveClick is 1. Otherwise it resumes what was left of the cycle.
                if (pauseTime == -1 || isImproveClick) {
                    L.v("AdsMOGO SDK", "this core");
                    requestNextAd(defaultRequestType);
                } else {
                    // Example: a cycleTime of 30 and a pause 12000 ms after scheduling give 30000
                    // - 12000 = 18000 ms. A pause longer than the cycle, or one after the timer
                    // already fired and set rotateStartTime to -1, gives a negative value that is
                    // clamped to 0.
                    long surplusTime = layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime * 1000 - (pauseTime - rotateStartTime);
                    L.v("AdsMOGO SDK", "surplusTime > " + surplusTime);
                    if (surplusTime < 0){
                        surplusTime = 0;
                    }
                    L.v("AdsMOGO SDK", "surplus Time > " + surplusTime);
                    scheduleRotate((int) surplusTime, defaultRequestType);
                }
            }else{
                // 展现停止期间缓存的广告
                if (cachedAdModel != null){
                    synchronized (cachedAdModel) {
                        int width = cachedAdModel.getWidth();
                        int height = cachedAdModel.getHeight();
                        ViewGroup adView = cachedAdModel.getAdView();
                        int type = cachedAdModel.getType();
                        L.v("AdsMOGO SDK", "adModel is not null,type > " + type);
                        // The cache is cleared before replaying. With stopped now false,
                        // requestAdSuccess shows the view instead of caching it again.
                        cachedAdModel = null;
                        // -3 marks a model made by the two-argument requestAdSuccess; any real
                        // size replays the four-argument form.
                        if (width > -3
                                && height > -3) {
                            requestAdSuccess(adView, type, width, height);
                        } else {
                            requestAdSuccess(adView, type);
                        }
                    }
                }else if(!TextUtils.isEmpty(curFailAdapterKey) && curFailAdapterKey.equals(curReqAdapterKey)){
                    // A failure that arrived while stopped is replayed so the next request gets
                    // scheduled.
                    L.v("AdsMOGO SDK", "curFailAdapterKey = curReqAdapterKey");
                    requestAdFail(null);
                }
            }
        }
    }

}
