/*
 * Decides when and whether to show web push tips stored as type-3 operation tasks, and shows them
 * through WebPushTipsView. Show attempts enter through onQBEvent or triggerShow, which pick a task
 * and pass it to dispatchTask; prepareShow then runs doShowTips on the main thread and acts on its
 * result code by keeping the task, dropping it, or dropping it with its page listener.
 * lastErrorCode is shared state: doShowTips writes it and tryReport sends it. In beta builds,
 * tryReport and removeReport clear per-message diagnostics kept in the "LAST_HEARTBEAT"
 * preferences.
 */
package com.tencent.mtt.bussiness;

import MTT.TipsMsg;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.push.PushMessageConverter;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.ui.NewServiceManager;
import com.tencent.mtt.browser.push.ui.PushTipInfo;
import com.tencent.mtt.browser.push.ui.PushUiManager;
import com.tencent.mtt.browser.push.ui.TipsPushData;
import com.tencent.mtt.browser.push.ui.WebPushTipsView;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.operation.res.OperationEventListener;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.operation.res.OperationTask;
import com.tencent.mtt.operation.stat.OperationStatManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tips处理类   webpush
 */
public class WebTipsTrigger implements OperationEventListener {

    /**
     * Lazily created by getInstance and reused for every later call.
     */
    private static WebTipsTrigger mInstance;
    /**
     * Why the last failed show that keeps its task was rejected (1 page mismatch, 2 browser not
     * running, 3 cannot show, 4 quitting); -1 until the first such failure and never reset, so
     * tryReport sends the most recent one as k7.
     */
    private int lastErrorCode = -1;
    /**
     * Why the last failed show also dropped its task (5 no message, 6 expired, 7 filtered); it
     * only appears in the log line of prepareShow.
     */
    private int taskRemoveCode = -1;
    private HashMap<String, TipsPushData> pendingTipsMap = new HashMap<>();

    private WebTipsTrigger() {

    }

    /**
     * Creates the instance on first use and hands back the same object afterwards.
     */
    public static WebTipsTrigger getInstance() {
        if (mInstance == null) {
            mInstance = new WebTipsTrigger();
        }
        return mInstance;
    }


    /**
     * Every operation event leads to a show attempt with source 2, whatever its type or extra.
     */
    @Override
    public void onQBEvent(int type, String extra) {

        // Types 1, 4 and 8 only add a log line; they do not change what happens next.
        if (type == 1
                || type == 4
                || type == 8
                ) {
            LogUtils.d("WebTipsTrigger", "onQBEvent   action: " + type);
        }

        triggerShow(2, null, null);
    }


    /**
     * from selects the path: 3 shows the given TipsPushData, 1 prefers the task whose id equals
     * taskId, and any other value takes the first usable task. Being synchronized keeps concurrent
     * triggers from dispatching at the same time, although the show itself happens later on the
     * main thread.
     */
    public synchronized void triggerShow(int from, TipsPushData data, String taskId) {

        LogUtils.d("WebTipsTrigger", "************************触发展示逻辑  来源：" + from);

        // With no type-3 tasks there is nothing to show, so every source returns here before data
        // is read.
        HashMap<String, OperationTask> map = OperationResHub.getInstance().getTasks(3);
        if (map == null || map.size() <= 0) {
            //数量为0说明没有tips消息，不走之后逻辑
            return;
        }

        if (from == 3) {

            // Only from 3 dereferences data here, so callers passing 3 must supply a non-null
            // TipsPushData with pushData and its task id (summary) set.
            RawPushData rawData = data.pushData;
            TipsMsg msg = PushMessageConverter.toTipsMsg(rawData);
            if (msg == null) {
                return;
            }
            OperationStatManager.sendStat(2, rawData.appId + "_" + rawData.msgId, -1, 204, 1);
            // data.summary is used as the task id; if no task has that id, map.get returns null
            // and dispatchTask only unregisters the page listener of data.
            dispatchTask(map.get(data.summary), rawData, msg, data);

        } else {

            // If no task has that id, or its data cannot be converted, the loop ends without
            // returning and the generic scan below runs instead.
            if (from == 1 && taskId != null) {
                for (OperationTask task : map.values()) {
                    if (task.getTaskId().equals(taskId)) {
                        RawPushData rawData = (RawPushData) task.config.getData();
                        TipsMsg msg = PushMessageConverter.toTipsMsg(rawData);
                        // rawData is checked after toTipsMsg has already received it, so the
                        // converter must accept null and return null for it.
                        if (rawData == null || msg == null) {
                            continue;
                        }
                        dispatchTask(task, rawData, msg, null);
                        return;
                    }
                }

            }

            // HashMap values have no set order, so which task is tried first is not fixed; the
            // loop dispatches only the first task that converts and then stops.
            Iterator<OperationTask> it = map.values().iterator();
            while (it.hasNext()) {
                OperationTask task = it.next();
                RawPushData rawData = (RawPushData) task.config.getData();
                TipsMsg msg = PushMessageConverter.toTipsMsg(rawData);
                if (rawData == null || msg == null) {
                    continue;
                }
                // Only event-driven attempts (from 2) record stat 204 here; source 3 records it
                // before dispatching.
                if (2 == from) {
                    OperationStatManager.sendStat(2, rawData.appId + "_" + rawData.msgId, -1, 204, 1);
                }
                dispatchTask(task, rawData, msg, null);
                break;
            }
        }


    }


    /**
     * A live task goes to prepareShow and an expired one is removed at once. A null task, possible
     * only through the source-3 lookup, means the tip no longer exists, so its listener is taken
     * out of WebTipsListenerStore and off the host of its match URL.
     */
    private void dispatchTask(OperationTask task, RawPushData rawData, TipsMsg msg, TipsPushData data) {

        LogUtils.d("WebTipsTrigger", "有相应的task 包含page存储的 " + task);
        if (task != null) {
            // Expiry is checked here and again inside doShowTips, because the show runs later on
            // the main thread and may cross the deadline in between.
            if (!isExpired(rawData, msg, task.getTaskId())) {
                OperationStatManager.sendStat(2, rawData.appId + "_" + rawData.msgId, -1, 144, 0);
                prepareShow(rawData, msg, task.getTaskId());
            } else {
                LogUtils.d("WebTipsTrigger", "task已经过期");
                OperationStatManager.sendStat(2, rawData.appId + "_" + rawData.msgId, -1, 143, 3);
                removeTask(task.getTaskId());
            }
        } else {
            // For sources 1 and 2, data is null, so a missing task is just ignored.
            if (data != null) {
                WebTipsListenerStore.getInstance().removeListener(msg.matchUrl);
                OperationResHub.getInstance().unregisterPageListener(UrlUtils.getHost(data.tipsMsg.matchUrl), data);
            }
        }
    }


    /**
     * Returns at once; doShowTips and the cleanup for its result run in a Runnable on the main
     * thread, so callers never see whether the tip was shown.
     */
    public synchronized void prepareShow(final RawPushData data, final TipsMsg msg, final String taskId) {

        LogUtils.d("WebTipsTrigger", "准备展示");
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            @Override
            public void run() {

                // Codes 1 and 2 remove the task, so later triggers cannot show it again; code 0
                // keeps it for another attempt.
                switch (doShowTips(data, msg, taskId)) {
                    case 0: {
                        // 展示失败，但先不删除task 只入缓存
                        LogUtils.d("WebTipsTrigger", "展示失败，入缓存 code：" + lastErrorCode);
                        // The task stays, so a later trigger can retry the same message; the beta
                        // report still goes out and clears the stored diagnostics.
                        tryReport(data.appId, data.msgId);
                        break;
                    }

                    case 1: {
                        // 展示失败，删除task 并重置缓存数据
                        LogUtils.d("WebTipsTrigger", "展示失败，且需要删除task  code：" + taskRemoveCode);
                        tryReport(data.appId, data.msgId);
                        // A page tip has a listener under its match URL, and the page listener is
                        // registered under that URL's host, so both are removed before the task.
                        if (!TextUtils.isEmpty(msg.matchUrl)) {
                            TipsPushData tipsPushData = WebTipsListenerStore.getInstance().getListener(msg.matchUrl);
                            WebTipsListenerStore.getInstance().removeListener(msg.matchUrl);
                            OperationResHub.getInstance().unregisterPageListener(UrlUtils.getHost(msg.matchUrl), tipsPushData);
                        }
                        removeTask(taskId);
                        break;
                    }

                    case 2: {
                        // 展示成功 是page类型，需要删除task 并清空之前的缓存
                        LogUtils.d("WebTipsTrigger", "是page类型，且成功展示");
                        // Page tips are shown once, so the listener is removed just as in code 1;
                        // a normal tip (code 3) has no listener to clean up.
                        TipsPushData tipsPushData = WebTipsListenerStore.getInstance().getListener(msg.matchUrl);
                        WebTipsListenerStore.getInstance().removeListener(msg.matchUrl);
                        OperationResHub.getInstance().unregisterPageListener(UrlUtils.getHost(msg.matchUrl), tipsPushData);
                        removeTask(taskId);

                        removeReport(data.appId, data.msgId);

                        break;
                    }


                    case 3: {
                        // 普通展示成功
                        LogUtils.d("WebTipsTrigger", "普通展示成功");
                        // A shown normal tip drops its task and its pending beta diagnostics
                        // without reporting them.
                        removeTask(taskId);

                        removeReport(data.appId, data.msgId);

                        break;
                    }


                }

            }
        });
    }


    /**
     * Runs only in beta builds and deletes the five diagnostic keys of one message without sending
     * anything.
     */
    public void removeReport(int appId, int msgId) {

        if (QBContext.getInstance().getService(IHostService.class).isBetaVersion()) {
            SharedPreferences sharedPreferences = ContextHolder.getAppContext().getSharedPreferences("LAST_HEARTBEAT",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Keys append appId and msgId with no separator; for example appId 12 and msgId 3 give
            // "LAST_HEARTBEAT_STATE123".
            editor.remove("LAST_HEARTBEAT_STATE" + appId + msgId);
            editor.remove("LAST_HEARTBEAT_TIME" + appId + msgId);
            editor.remove("GET_WEB_TIPS" + appId + msgId);
            editor.remove("FIRST_FAIL" + appId + msgId);
            editor.remove("FIRST_FAIL_CODE" + appId + msgId);

            LogUtils.d("WebTipsTrigger", "删除上报  appid：" + appId + "   msgId: " + msgId);

            editor.commit();
        }
    }


    /**
     * In beta builds, sends a BROWSER_IS_NOT_RUN event for a message that failed to show, then
     * clears its keys, so a second call for the same message sends nothing.
     */
    public void tryReport(int appId, int msgId) {

        LogUtils.d("WebTipsTrigger", "尝试上报  appid：" + appId + "   msgId: " + msgId);

        if (QBContext.getInstance().getService(IHostService.class).isBetaVersion()) {
            SharedPreferences sharedPreferences = ContextHolder.getAppContext().getSharedPreferences("LAST_HEARTBEAT",
                    Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // -1 means no receive time was stored for this message, so there is nothing to report
            // and nothing is cleared.
            long getWebTipsTime = sharedPreferences.getLong("GET_WEB_TIPS" + appId + msgId, -1);

            //获取到push消息时间为-1，无需上报
            if (getWebTipsTime != -1) {
                int lastHeartBeatState = sharedPreferences.getInt("LAST_HEARTBEAT_STATE" + appId + msgId, -1);
                long lastHeartBeatTime = sharedPreferences.getLong("LAST_HEARTBEAT_TIME" + appId + msgId, -1);

                long reportTime = System.currentTimeMillis();
                // Reads the shared field, so the reason is whatever doShowTips set last, which may
                // belong to an earlier message if this attempt returned code 1.
                int reason = lastErrorCode;
                LogUtils.d("WebTipsTrigger", "上报");
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "BROWSER_IS_NOT_RUN");
                map.put("k1", String.valueOf(appId));
                map.put("k2", String.valueOf(msgId));
                map.put("k3", String.valueOf(lastHeartBeatState));
                map.put("k4", String.valueOf(lastHeartBeatTime));
                map.put("k5", String.valueOf(getWebTipsTime));
                map.put("k6", String.valueOf(reportTime));
                map.put("k7", String.valueOf(reason));
                StatManager.getInstance().statEvent("MTT_EVENT_BETA_DATA", map);

                // Clearing the keys after the event means each stored message is reported at most
                // once.
                editor.remove("LAST_HEARTBEAT_STATE" + appId + msgId);
                editor.remove("LAST_HEARTBEAT_TIME" + appId + msgId);
                editor.remove("GET_WEB_TIPS" + appId + msgId);
                editor.remove("FIRST_FAIL" + appId + msgId);
                editor.remove("FIRST_FAIL_CODE" + appId + msgId);


                editor.commit();
            }
        }


    }


    // 返回值：0 展示失败只入缓存，1 展示失败并删除task，2 page类型展示成功，3 普通展示成功
    private int doShowTips(final RawPushData data, TipsMsg msg, final String taskId) {
        // The checks run in a fixed order: missing message, expiry and filtering drop the task,
        // while page mismatch, browser not running, show rules and quitting keep it; only a
        // message that passes all of them is shown.
        if (msg == null) {
            taskRemoveCode = 5;
            return 1;
        }

        if (isExpired(data, msg, taskId)) {
            OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 145, 3);
            EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "超时", "", "pushdev", 0);
            taskRemoveCode = 6;
            return 1;
        }

        if (PushUiManager.isTipsFiltered(msg)) {
            OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 200, 5);
            EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "过滤一遍", "", "pushdev", 0);
            taskRemoveCode = 7;
            return 1;
        }


        BrowserWindowManager bm = BrowserWindowManager.getInstance();


        boolean isPageMessage = false;

        // A non-empty matchUrl makes this a page tip, shown only when the current page matches it
        // under matchType.
        if (!TextUtils.isEmpty(msg.matchUrl)) {
            isPageMessage = true;
            OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 146, 0);

            boolean matchRule = false;
            String url = "";
            WebPage page = bm.getCurrentWebView();
            if (null != page) {
                url = page.getUrl();
                if (msg.matchType == 1) {
                    // 按域名匹配
                    String host = UrlUtils.getHost(page.getUrl());
                    // The page host must end with the host of matchUrl; for example a page on
                    // m.example.com matches a matchUrl on example.com.
                    if (host != null && host.endsWith(UrlUtils.getHost(msg.matchUrl))) {
                        matchRule = true;

                    }
                } else if (msg.matchType == 2) {
                    // 按路径和参数匹配
                    // Path matching compares everything before the first '?'. Every query
                    // parameter in matchUrl must appear verbatim in the page URL, while extra
                    // parameters on the page are allowed. If matchUrl has query parameters but the
                    // page URL has none, the match fails.
                    if (msg.matchUrl != null && url != null && stripQuery(msg.matchUrl).equals(stripQuery(url))) {
                        // For example, matchUrl "a.com/p?x=1" and page "a.com/p?y=2&x=1" share the
                        // path "a.com/p", and "x=1" is in the page's parameters, so they match.
                        String[] paramsMsg = getQueryParts(msg.matchUrl);
                        String[] paramsUrl = getQueryParts(url);
                        // A matchUrl with no parameters, or with more than one '?', needs only the
                        // path to match.
                        if (paramsMsg == null) {
                            matchRule = true;
                        } else if (paramsMsg != null && paramsUrl != null) {
                            matchRule = true;
                            for (String param : paramsMsg) {
                                if (!contains(paramsUrl, param)) {
                                    matchRule = false;
                                }
                            }
                        }
                    }
                }
            }

            // No current page, an unknown matchType or a failed rule all land here; the task is
            // kept so the tip can show once a matching page is open.
            if (!matchRule) {
                EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "不符合域名匹配规则，取消显示", "当前URL ： " + url + "\r\n需要匹配的URL ： " + msg.matchUrl, "pushdev", -1);
                OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 147, 5);
                int duplicate = 13;
                NewServiceManager.getInstance().sendReport(data.appId, data.msgId, duplicate);
                lastErrorCode = 1;
                return 0;
            }
        }

        //判断浏览器是否在运行
        if (!QBContext.getInstance().getService(IBootService.class).isRunning()) {
            OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 201, 2);
            EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "浏览器没有运行", "", "pushdev", 0);
            lastErrorCode = 2;
            return 0;
        } else {
            //运行中才去判断能否展示
            if (canShowTips(msg.showType, data.appId, data.msgId) && PushUiManager.canShowTipsBar(data.appId, data.msgId)) {
                // Quitting is checked only after both show rules pass; canShowTipsBar is not
                // called when canShowTips is false.
                if (QBContext.getInstance().getService(IFrameworkDelegate.class).isQuiting()) {
                    OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 203, 2);
                    EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "isQuiting", "", "pushdev", 0);
                    lastErrorCode = 4;
                    return 0;
                } else {
                    EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "显示压屏 over", "", "pushdev", 2);
                    OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 148, 0);
                    PushTipInfo info = PushTipInfo.fromMsg(data.appId, data.msgId, msg);
                    WebPushTipsView.show(ContextHolder.getAppContext(), info, msg);
                    // Page tips return 2 so prepareShow also removes their listener; normal tips
                    // return 3.
                    if (isPageMessage) {
                        //用完就删除
                        return 2;
                    }
                    return 3;
                }
            } else {
                EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "canShowTipsView", "", "pushdev", 0);
                OperationStatManager.sendStat(2, data.appId + "_" + data.msgId, -1, 202, 2);
                lastErrorCode = 3;
                return 0;
            }
        }

    }

    /**
     * Deadline = receiveTime + expireSeconds * 1000; for example expireSeconds 60 expires the
     * message 60000 ms after receipt. If expireSeconds is zero or negative, expireTime stays 0 and
     * the message counts as expired at once.
     */
    public boolean isExpired(RawPushData data, TipsMsg msg, String taskId) {
        long expireTime = 0;
        if (msg.expireSeconds > 0) {
            // The 1000L literal makes the product a long before it is added to the receive time.
            expireTime = data.receiveTime + msg.expireSeconds * 1000L;
        }
        if (System.currentTimeMillis() >= expireTime) {
            StatManager.getInstance().statUserAction("AWNWF51_FS-TIPS-EXPIRED");
            EventLogger.recordEvent("PushTips", "aID[" + data.appId + "]/mID[" + data.msgId + "]", "消息超时，删除", "", "pushdev", -1);
            return true;
        }
        return false;
    }

    /**
     * A null id is ignored; otherwise only that one id is removed from the type-3 tasks that
     * triggerShow reads.
     */
    public void removeTask(String taskId) {
        if (taskId != null) {
            ArrayList<String> list = new ArrayList<>();
            list.add(taskId);
            OperationResHub.getInstance().removeTasks(3, list);
        }
    }

    /**
     * Exact string equality per parameter, so "x=1" does not match "x=01"; an empty array gives
     * false.
     */
    public static boolean contains(String[] params, String p) {
        boolean contain = false;
        for (String param : params) {
            if (param.equals(p)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    /**
     * Returns the text before the first '?', or the whole URL when it has none.
     */
    public String stripQuery(String url) {
        String[] strings = url.split("\\?");
        if (strings.length >= 1) {
            return strings[0];
        }
        return null;
    }

    /**
     * Returns the '&'-separated parameters only when the URL splits into exactly two parts on '?';
     * "a.com/p?x=1&y=2" gives ["x=1", "y=2"], and no '?' gives null.
     */
    public static String[] getQueryParts(String url) {
        String[] strings = url.split("\\?");
        if (strings.length == 2) {
            return strings[1].split("\\&");
        }
        return null;
    }

    /**
     * Show types 4, 5, 6 and 8 are allowed only while the main activity is in front; every other
     * type passes this check. Either way, a first boot blocks the tip for 30 seconds.
     */
    public boolean canShowTips(int showType, int appId, int msgId) {
        boolean canShow;
        if (showType != 6 && showType != 5 && showType != 4 && showType != 8
                || ActivityHandler.getInstance().getCurrentActivity() == ActivityHandler.getInstance().getMainActivity()) {
            // && binds tighter than ||, so the main-activity test applies only to show types 4, 5,
            // 6 and 8.
            IBootService service = QBContext.getInstance().getService(IBootService.class);
            if (service != null && service.isFirstBoot()) {
                // With a stored first-boot time 10 s ago, offset is 10000 < 30000, so the tip is
                // blocked; a missing value reads as 0, which makes the offset large enough to
                // pass.
                long first = BaseSettings.getInstance().getLong("key_boot_firstboot_time", 0L);
                long offset = System.currentTimeMillis() - first;
                //对于首次冷启动，启动后30秒内不显示压屏推送
                if (offset < 30 * 1000) {
                    OperationStatManager.sendStat(2, appId + "_" + msgId, -1, 193, 2);
                    return false;
                }
            }
            canShow = true;
        } else {
            EventLogger.recordEvent("PushTips", "aID[" + appId + "]/mID[" + msgId + "]", "功能窗口，不能显示内push", "", "pushdev");
            OperationStatManager.sendStat(2, appId + "_" + msgId, -1, 182, 2);
            canShow = false;
        }
        return canShow;
    }

}
