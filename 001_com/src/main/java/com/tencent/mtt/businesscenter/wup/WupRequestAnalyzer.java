/*
 * Records one statistics event for each finished WUP request, after judging whether the network
 * was usable. The work runs on the core task executor. A successful request counts as usable
 * without any probe. A failed request triggers a connectivity probe, and the stronger probe is
 * used only off 2G/3G and when a preference allows it. The result is sent as a beacon stat for the
 * request, and for a multi-request also for each sub-request, and failed requests get their
 * network-detect callback. applyFlowInfo, a separate step, puts a task's request and response byte
 * counts into one of two flow slots depending on the boot main state.
 */
package com.tencent.mtt.businesscenter.wup;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttRequestBase;
import com.tencent.common.http.MttResponse;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.INetworkDetectCallback;
import com.tencent.common.wup.MultiWUPRequestBase;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.HashMap;
import java.util.List;

public class WupRequestAnalyzer {

    /**
     * Returns at once because all the work, including a possibly slow network probe, runs on the
     * core task executor rather than on the caller's thread.
     */
    public static void recordWupEvent(final WUPRequestBase request) {
        BrowserExecutorSupplier.coreTaskExecutor().execute(new Runnable()
        {
            public void run() {
                LogUtils.d("WupTaskAnalysier", "start record wup event");

                int detectResult = 0;
                boolean notSlowMobile = !Apn.is3GOr2GMode();

                long nDetectNetWorkTs = System.currentTimeMillis();

                // The stronger probe needs both conditions: the device is not on 2G/3G, and the
                // preference key_enable_wup_204_detect is true (it defaults to true).
                // isNetworkUsable then calls checkNetworkConnectivity instead of isNetReachable.
                boolean enable204detectOption = notSlowMobile &&
                        PublicSettingManager2.getInstance().getBooleanPreference("key_enable_wup_204_detect", true);
                // An exec result of 1 is treated as success. detectResult ends as 1 when the
                // network counts as usable and stays 0 otherwise.
                if (request.getWupExecResult() == 1) {
                    LogUtils.d("WupTaskAnalysier", "This is a succ reqeust, no need to detect");
                    detectResult = 1;
                } else {
                    LogUtils.d("WupTaskAnalysier", "This is a failed reqeust, begin detect");
                    // 请求失败时检测当前网络是否可用
                    if (isNetworkUsable(enable204detectOption)) {
                        detectResult = 1;
                    }
                }

                // The measured time covers only the probe, and it is only logged, never reported
                // in the stat.
                long consume = (System.currentTimeMillis() - nDetectNetWorkTs);
                LogUtils.d("WupTaskAnalysier", "net work detect consume time = " + (consume));

                // The multi-request path sends its own stats and callbacks, and it does not touch
                // the MTT_WUP_WATCH_LOG_COUNT counter.
                if (request instanceof MultiWUPRequestBase) {
                    sendMultiStat((MultiWUPRequestBase) request, detectResult);
                } else {
                    HashMap<String, String> statData = request.toBeaconStatMap(QBContext.getInstance().getService(IConfigService.class).getQUA2_V3(), request.getServerName(), request.getFuncName(), detectResult);
                    StatManager.getInstance().statWithBeacon("MTT_WUP_WATCH", statData);

                    notifyDetectResult(request, detectResult);

                    // Counter cycle: a stored 0 logs a marked entry and stores 1. Values 1 to 49
                    // log unmarked entries and store value+1. At 50 the entry is marked and 1 is
                    // stored again, so every 50th single-request event is marked.
                    int logCount = PublicSettingManager2.getInstance().getIntPreference("MTT_WUP_WATCH_LOG_COUNT", 0);

                    LogUtils.t("WupTaskAnalysier", "singleRequest(MTT_WUP_WATCH) detail=" + statData);

                    int countBase = 0;
                    // 计数为0或50时带额外标记记录日志，并从头重新计数
                    if (logCount == 50 || logCount == 0) {
                        com.tencent.mtt.operation.log.OperationLogger.log("MTT_WUP_WATCH", "", statData.get("request_type"),
                                "[marked] " + statData.toString(), "statowner", 1);
                    } else {
                        com.tencent.mtt.operation.log.OperationLogger.log("MTT_WUP_WATCH", "", statData.get("request_type"),
                                statData.toString(), "statowner", 1);
                        countBase = logCount;
                    }
                    PublicSettingManager2.getInstance().setIntPreference("MTT_WUP_WATCH_LOG_COUNT", countBase + 1);
                }
            }
        });
    }

    /**
     * Fires only for requests whose exec result is not 1 and that carry a callback. The callback
     * gets true exactly when detectResult is 1.
     */
    static void notifyDetectResult(WUPRequestBase request, int detectResult) {
        if (request.getWupExecResult() != 1) {
            INetworkDetectCallback callback = request.getNetworkDetectCallback();
            if (callback != null) {
                callback.onDetectResult(request, detectResult == 1);
            }
        }
    }

    /**
     * Sends one beacon for the aggregate request and then one per sub-request, all with the
     * parent's single detectResult. Each sub-request's callback is still gated by its own exec
     * result.
     */
    static void sendMultiStat(MultiWUPRequestBase multiRequest, int detectResult) {
        if (multiRequest == null) {
            LogUtils.d("WupTaskAnalysier", "sendStatAction: multiRequest is null, return");
            return;
        }

        String ua = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        HashMap<String, String> multiRequestData = multiRequest.toBeaconStatMap(ua,
                multiRequest.getServerName(), multiRequest.getFuncName(), detectResult);
        StatManager.getInstance().statWithBeacon("MTT_WUP_WATCH", multiRequestData);
        LogUtils.t("WupTaskAnalysier", "multiRequest(MTT_WUP_WATCH) detail=" + multiRequestData);

        List<WUPRequestBase> requests = multiRequest.getRequests();

        // When the list is null or empty, the aggregate stat has already been sent, so only the
        // per-request stats and callbacks are skipped.
        if ((requests == null) || (requests.isEmpty() == true)) {
            LogUtils.d("WupTaskAnalysier", "sendStatAction: requests are null or empty, return");
            return;
        }

        for (WUPRequestBase request : requests) {
            notifyDetectResult(request, detectResult);
            HashMap<String, String> data = request.toBeaconStatMap(ua,
                    request.getServerName(), request.getFuncName(), detectResult);
            StatManager.getInstance().statWithBeacon("MTT_WUP_WATCH", data);

            LogUtils.t("WupTaskAnalysier", "multiRequest(MTT_WUP_WATCH) detail=" + data);

        }
    }

    /**
     * Returns without change if either argument is null. A missing request or response counts as 0
     * bytes.
     */
    public static void applyFlowInfo(WUPRequestBase wupRequest, Task task) {
        if (wupRequest == null || task == null) {
            return;
        }

        MttRequestBase mttRequest = task.getMttRequest();
        long reqFlow = mttRequest == null ? 0 : mttRequest.getFlow();
        MttResponse mttResponse = task.getMttResponse();
        long rspFlow = mttResponse == null ? 0 : mttResponse.getFlow();

        // Main state 0 or 3 puts the flows in the first two slots of setFlowInfo. Any other state
        // puts them in the last two, and the unused pair is zeroed.
        if (QBContext.getInstance().getService(IBootService.class).getMainState() == 0
                || QBContext.getInstance().getService(IBootService.class).getMainState() == 3) {
            wupRequest.setFlowInfo(reqFlow, rspFlow, 0, 0);
        } else {
            wupRequest.setFlowInfo(0, 0, reqFlow, rspFlow);
        }
    }

    /**
     * With no connection this returns false without probing. Otherwise the flag picks which Apn
     * reachability check decides the result.
     */
    static boolean isNetworkUsable(boolean checkNetWorkReachable) {
        if (!Apn.isNetworkConnected()) {
            return false;
        }

        if (checkNetWorkReachable) {
            return Apn.checkNetworkConnectivity();
        }
        return Apn.isNetReachable();
    }

}
