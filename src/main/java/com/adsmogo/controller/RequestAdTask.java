/*
 * Posted by requestNextAd to the layout handler, it turns one ration into a running adapter. The
 * factory builds the adapter from a clone of the ration, the ration is registered for counting,
 * and the previously requested adapter is finished. Both listeners then hear onRequestAd, and the
 * new adapter becomes the core's current request before handle() starts it. Because the core is
 * set as the adapter's listener, results return through requestAdSuccess and requestAdFail. If no
 * adapter can be built, requestAdFail(null) schedules the next ration at once.
 */
package com.adsmogo.controller;

import android.text.TextUtils;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoUtilTool;
import com.adsmogo.util.L;

import java.lang.reflect.Method;
import java.util.Iterator;

final class RequestAdTask implements Runnable {
    private Ration ration;
    private AdsMogoCore core;

    public RequestAdTask(AdsMogoCore adsMogoCore, Ration pRation) {
        // AdsMogo核心
        core = adsMogoCore;
        // 取得广告平台
        ration = pRation;
    }

    @Override
    public final void run() {
        // 通过广告平台创建对应的adapter
        AdsMogoAdapter adapter = AdsMogoAdapterFactory.createAdapter(core.layout,
                ration.clone());
        if (adapter != null) {
            // 告知计数器此计数内容需要上报
            if(9 == ration.type
            		|| 27 == ration.type
            		|| 45 == ration.type
            		|| 48 == ration.type
            		|| 54 == ration.type){
            	adapter.setAdCount(core.adsCount);
            }else{
            	core.adsCount.getNidAndType().put(ration.nid + "|" + ration.type, ration.nid + "|" + ration.type);
            }
            
            
           L.i("AdsMOGO SDK",String.format(
                            "request ad info: \nkey: %s\nnid: %s\ntype: %s\nname:%s",
                            ration.key, ration.nid, ration.type, ration.name));
            // 结束上一个adapter
            if (core.adapterMap != null && core.adapterMap.size() > 0){
                // adapterMap is a LinkedHashMap, so walking to its last key finds the adapter
                // inserted most recently, the previous request. That adapter is finished before
                // the new one starts.
                Iterator<String> keyIterator = core.adapterMap.keySet().iterator();
                String key = null;
                while(keyIterator.hasNext()){
                    key = keyIterator.next();
                }
                if (!TextUtils.isEmpty(key)) {
                    AdsMogoAdapter previousAdapter = core.adapterMap.get(key);
                    if (previousAdapter != null) {
                        previousAdapter.finish();
                    }
                }
            }
            if (core.listener != null) {
                String adName = "";
                if (ration != null) {
                    adName = ration.name.equals("") ? "补余" : ration.name;
                }
                core.listener.onRequestAd(adName);
            }
            if (core.listenerObject != null) {
                String adName = "";
                if (ration != null) {
                    adName = ration.name.equals("") ? "补余" : ration.name;
                }
                Method method = AdsMogoUtilTool.getMethod(core.listenerObject,
                        "onRequestAd", String.class);
                AdsMogoUtilTool.invokeMethod(method, core.listenerObject, adName);
            }
            // The adapter is registered under its toString() key and wired to the core before
            // handle(), so any result it reports finds it in the map and reaches the core.
            core.curReqAdapterKey = adapter.toString();
            core.adapterMap.put(core.curReqAdapterKey, adapter);
            adapter.setAdsMogoCoreListener(core);
            adapter.setAdsMogoCore(core);
            adapter.handle();
        } else {
            L.w("AdsMOGO SDK", "Request Adapter is null");
            core.requestAdFail(null);
        }
    }
}
