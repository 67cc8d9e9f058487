/*
 * Handles business type 3 operation resources, which are tips pushed to be shown over web pages.
 * It converts each incoming RawPushData into a ResponseInfo keyed by the tips id. A tips with a
 * URL also gets a TipsPushData registered in two places: WebTipsListenerStore, keyed by the full
 * URL, and OperationResHub, keyed by the URL's host. onInit makes WebTipsTrigger the hub's event
 * listener and rebuilds the same registrations from cached type-3 tasks. onTasksReady asks the
 * trigger, on the main thread, to show using the tips id of the last push converted by this
 * instance.
 */
package com.tencent.mtt.bussiness;

import MTT.TipsMsg;

import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.ui.TipsPushData;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.res.IBussinessHandler;
import com.tencent.mtt.operation.res.OperationBusinessHandler;
import com.tencent.mtt.operation.res.OperationTask;
import com.tencent.mtt.operation.res.OperationTaskCache;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.res.ResponseInfo;

import java.io.Serializable;
import java.util.HashMap;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IBussinessHandler.class)
public class WebTipsHandler extends OperationBusinessHandler {

    /**
     * Updated by each push conversion and read by onTasksReady. It stays 0 until this instance
     * converts a push, because onInit does not set it.
     */
    private int lastTipsId = 0;

    @Override
    public int getBussinessType() {
        return 3;
    }

    @Override
    public HashMap<String, ResponseInfo> convertPushMsgToResInfo(Serializable serializable) {

        LogUtils.d("WebTipsHandler", "covertPushMsgToResInfo");
        HashMap<String, ResponseInfo> result = null;
        // Any input that is not RawPushData yields null rather than an empty map.
        if (serializable instanceof RawPushData) {
            result = new HashMap<>();
            RawPushData data = (RawPushData) serializable;
            TipsMsg tipsMsg = PushMessageConverter.toTipsMsg(data);

            EventLogger.recordEvent("WebViewTips", String.valueOf(tipsMsg.tipsId),
                    "收到压屏运营配置", tipsMsg.getDescription(), "tipsowner", 2);
            ResponseInfo responseInfo = new ResponseInfo();
            // The tips id as a string serves both as the task id and as the map key, so the result
            // always holds exactly one entry.
            responseInfo.bussinessId = 0;
            responseInfo.taskId = String.valueOf(tipsMsg.tipsId);
            lastTipsId = tipsMsg.tipsId;
            //直接将push信息存到现在的res数据结构里，有需要的地方自己反序列化
            responseInfo.pushData = serializable;
            // The product is computed in long, so large expire values do not overflow. For
            // example, expireSeconds 3600 makes the invalid time now + 3,600,000 ms.
            responseInfo.invalidTime = System.currentTimeMillis()+ Long.valueOf(tipsMsg.expireSeconds)*1000;
            LogUtils.d("WebTipsHandler", responseInfo.toString());
            result.put(responseInfo.taskId, responseInfo);

            // Only tips with a non-empty URL are bound to a page. Registering a second tips for
            // the same URL makes the store drop and invalidate the earlier one.
            if (!TextUtils.isEmpty(tipsMsg.url)) {
                TipsPushData tipsPushData = new TipsPushData(data, tipsMsg, UrlUtils.getHost(tipsMsg.url), responseInfo.taskId);
                WebTipsListenerStore.getInstance().putListener(tipsMsg.url, tipsPushData);
                LogUtils.d("WebTipsHandler","下发了一个需要匹配域名的压屏 : " + UrlUtils.getHost(tipsMsg.url)+"    "+tipsPushData+"  taskid: "+responseInfo.taskId);

                OperationResHub.getInstance().putTipsData(UrlUtils.getHost(tipsMsg.url), tipsPushData);
            }
        }


        return result;
    }

    @Override
    public int getResExpireType() {
        return 1;
    }

    @Override
    public void onTasksReady() {
        super.onTasksReady();
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {
                WebTipsTrigger.getInstance().triggerShow(1, null, String.valueOf(lastTipsId));
            }
        });

    }

    @Override
    public void onInit() {
        super.onInit();
        OperationResHub hub = OperationResHub.getInstance();
        hub.setEventListener(WebTipsTrigger.getInstance());
        // Type 3 matches getBussinessType, so these are the cached tips tasks. Their config data
        // is the RawPushData stored as pushData during conversion, which is what makes the cast
        // below hold.
        HashMap<String, OperationTask> tiptTask = hub.getTasksByType(3);
        if (tiptTask != null && tiptTask.size() > 0) {
            for (OperationTask task : tiptTask.values()) {
                RawPushData data = (RawPushData) (task.config.getData());
                TipsMsg tipsMsg = PushMessageConverter.toTipsMsg(data);
                if (!TextUtils.isEmpty(tipsMsg.url)) {
                    TipsPushData tipsPushData = new TipsPushData(data, tipsMsg, UrlUtils.getHost(tipsMsg.url), task.getTaskId());

                    WebTipsListenerStore.getInstance().putListener(tipsMsg.url, tipsPushData);
                    LogUtils.d("WebTipsHandler","缓存里发现需要匹配域名的压屏 : " + UrlUtils.getHost(tipsMsg.url)+"   "+tipsPushData);

                    hub.putTipsData(UrlUtils.getHost(tipsMsg.url), tipsPushData);
                }
            }
        }
    }

}
