/*
 * Static helpers for splash statistics. reportStat sends counters named id followed by code, and
 * reportScreen sends realtime beacon events. Failures and durations are sent as beacon events on a
 * TaskRunner thread, and task steps go to SplashStatistics. reportSplashAction sends a WUP request
 * that reports a splash action to the server. The constants are values for callers to pass in.
 */
package com.tencent.mtt.boot.browser.splash;

import MTT.SplashReportReq;

import com.tencent.common.task.TaskRunner;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

public class SplashReporter {

    /**
     * Each ACTION_CODE_n holds n, and there is no 19. These fields are public static but not
     * final.
     */
    static public int ACTION_CODE_0 = 0;
    static public int ACTION_CODE_1 = 1;
    static public int ACTION_CODE_2 = 2;
    static public int ACTION_CODE_3 = 3;
    static public int ACTION_CODE_4 = 4;
    static public int ACTION_CODE_5 = 5;
    static public int ACTION_CODE_6 = 6;
    static public int ACTION_CODE_7 = 7;
    static public int ACTION_CODE_8 = 8;
    static public int ACTION_CODE_9 = 9;
    static public int ACTION_CODE_10 = 10;
    static public int ACTION_CODE_11 = 11;
    static public int ACTION_CODE_12 = 12;
    static public int ACTION_CODE_13 = 13;
    static public int ACTION_CODE_14 = 14;
    static public int ACTION_CODE_15 = 15;
    static public int ACTION_CODE_16 = 16;
    static public int ACTION_CODE_17 = 17;
    static public int ACTION_CODE_18 = 18;
    static public int ACTION_CODE_20 = 20;

    /**
     * Prefix strings that fit the id argument of reportStat: reportStat(3, SPLASH_PREFIX_1) sends
     * "SPL1_3".
     */
    static public String SPLASH_PREFIX_1 = "SPL1_";
    static public String SPLASH_PREFIX_2 = "SPL2_";
    static public String SPLASH_PREFIX_3 = "SPL3_";
    static public String SPLASH_PREFIX_4 = "SPL4_";
    static public String SPLASH_PREFIX_5 = "SPL5_";
    static public String SPLASH_PREFIX_6 = "SPL6_";
    static public String SPLASH_PREFIX_7 = "SPL7_";
    static public String SPLASH_PREFIX_8 = "SPL8_";
    static public String SPLASH_PREFIX_9 = "SPL9_";
    static public String SPLASH_PREFIX_10 = "SPL10_";
    static public String SPLASH_PREFIX_11 = "SPL11_";
    static public String SPLASH_PREFIX_12 = "SPL12_";
    static public String SPLASH_PREFIX_13 = "SPL13_";
    static public String SPLASH_PREFIX_14 = "SPL14_";
    static public String SPLASH_PREFIX_15 = "SPL15_";
    static public String SPLASH_PREFIX_16 = "SPL16_";

    static public String STEP_CONFIG_RECEIVED = "config_received";
    static public String STEP_CONFIG_PARSED = "config_parsed";
    static public String STEP_LOW_DEVICE = "low_device";
    static public String STEP_RES_READY = "res_ready";


    static public String SPLASH_BUSINESS_CODE_1 = "BUSP01_01_05";
    static public String SPLASH_BUSINESS_CODE_2 = "BUSP01_01_07";


    public static void reportStat(int info, String id) {
        LogUtils.d("OperationSplashInfo", id + info);
        // The id comes first and the number is appended, with no separator.
        StatManager.getInstance().userBehaviorStatistics( id + info);
    }

    public static void reportScreen(int id, int action) {

        HashMap<String, String> data = new HashMap<>();
        data.put("action", "" + action);

        // An id of 0 or below leaves out the "id" entry, while "action" is always sent as text.
        if (id > 0) {
            data.put("id", "" + id);
        }

        StatManager.getInstance().statWithRealtimeBeacon("splash_screen", data);
    }


    /**
     * The map is built and sent on a TaskRunner thread, and a null reason is sent as "unknown".
     */
    static void reportFailure(final String key, final String reason) {
        Runnable task = new Runnable() {
            public void run() {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("reason", reason == null ? "unknown" : reason);
                StatManager.getInstance().statWithBeacon(key, data);
            }
        };
        TaskRunner.getInstance().execute(task);
    }

    public static void reportTime(final String key, final long costTime) {
        // A cost of 0 or below sends nothing. Otherwise it is divided by 1000 as an integer, so
        // 2500 sends "2" and 999 sends "0".
        if (costTime > 0) {
            LogUtils.d("soaryang", " [reportTime] key:"+key+", costTime:"+costTime/1000);

            Runnable task = new Runnable() {
                public void run() {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("cost", String.valueOf(costTime / 1000));
                    StatManager.getInstance().statWithBeacon(key, data);
                }
            };
            TaskRunner.getInstance().execute(task);
        }
    }

    /**
     * Records a step a splash task reached (task 0 for the whole configuration).
     */
    static void reportTaskStep(int taskId, String step) {
        LogUtils.d("OperationSplashInfo", "task " + taskId + " step " + step);
        // Stored under the "task" and "step" names, with the id as text and the current time in
        // milliseconds.
        SplashStatistics.recordTask("task", "step", String.valueOf(taskId), step, System.currentTimeMillis());
    }

    /**
     * Both helpers route to reportFailure under their own event key.
     */
    static void reportLoad(final String reason) {
        reportFailure("mtt_splash_load", reason);
    }

    static void reportCancel(final String reason) {
        reportFailure("mtt_splash_cancel", reason);
    }

    static void reportSplashAction(final int id, final int action) {

        LogUtils.d("OperationSplashEvent", "reportSplashAction: " + action);
        // The request carries the device GUID, the QUA2 string, the action and the splash id.
        SplashReportReq req = new SplashReportReq();

        req.guid = GuidManager.getInstance().getGuidHex();
        req.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        req.action = action;
        req.splashId = id;
        RawWupRequest request = new RawWupRequest("splash", "reportSplash");
        request.put("req", req);
        // Both callbacks only log, and nothing is retried. A success callback with a null response
        // or a failed response is logged as an error.
        request.setRequestCallBack(new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskFail(WUPRequestBase base) {
                LogUtils.d("OperationSplashEvent", "report action: " + action + ", onWUPTaskFail...");
            }

            @Override
            public void onWUPTaskSuccess(WUPRequestBase base, WUPResponseBase rsp) {
                if (rsp != null && rsp.isSuccess()) {
                    LogUtils.d("OperationSplashEvent", "report action: " + action + ", onWUPTaskSuccess: success");
                } else {
                    LogUtils.d("OperationSplashEvent", "report action: " + action + ", onWUPTaskSuccess: error");
                }
            }
        });
        WUPTaskProxy.send(request);
    }

}
