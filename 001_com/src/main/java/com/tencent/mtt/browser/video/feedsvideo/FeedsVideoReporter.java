/*
 * Sends feeds video statistics as real-time WUP requests to newLogProxy in two forms.
 * reportExposure wraps one event's parameters into an exposure request. startDuration and
 * endDuration bracket a timed span: the start is kept in durationInfos under a caller key and
 * reported when the same key ends. Common fields such as the guid, QUA2 and current QB id are
 * filled in at send time from app services.
 */
package com.tencent.mtt.browser.video.feedsvideo;

import com.tencent.common.http.Apn;
import com.tencent.common.wup.extension.WUPStatClient;
import com.tencent.common.wup.extension.WUPStatRequest;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.video.feedsvideo.MTT.DurationInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReqDurationReport2BzServer;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReqTerminalExposureReportInfo;
import com.tencent.mtt.browser.video.feedsvideo.MTT.TerminalExposureReportBzInfo;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedsVideoReporter {
    /**
     * getInstance creates it on first call, with no locking around the check.
     */
    public static FeedsVideoReporter instance = null;
    /**
     * Open spans keyed by the caller's key; an entry lives from startDuration until endDuration
     * for that key.
     */
    HashMap<String, DurationInfo> durationInfos = new HashMap<>();

    private FeedsVideoReporter() {
    }

    public static FeedsVideoReporter getInstance() {
        if (instance == null)
            instance = new FeedsVideoReporter();
        return instance;
    }

    public void reportExposure(Map<String, String> params, String actionType, String resourceId, String tabId) {
        // A null params map is replaced. A map that is passed in is filled in place, so the caller
        // sees the added keys, and any of its entries with the same names are overwritten.
        if (params == null)
            params = new HashMap<String, String>();
        TerminalExposureReportBzInfo info = new TerminalExposureReportBzInfo();
        info.bizType = 21;
        info.params = params;
        ArrayList<TerminalExposureReportBzInfo> array = new ArrayList<TerminalExposureReportBzInfo>();
        array.add(info);
        params.put("actionType", actionType);
        params.put("eventTimeStamp", "" + System.currentTimeMillis());
        params.put("networkType", Apn.getApnName(Apn.getApnTypeS()));
        params.put("resourceId", resourceId);
        params.put("tabId", tabId);
        sendExposureReport(array);
    }

    private void sendExposureReport(ArrayList<TerminalExposureReportBzInfo> bzInfos) {
        ReqTerminalExposureReportInfo request = new ReqTerminalExposureReportInfo();
        // The launch type setting falls back to 1 when unset and is sent as a string.
        request.launchType = ("" + PublicSettingManager2.getInstance().getInt("key_xiafan_launch_type", 1));
        request.guid = GuidManager.getInstance().getGuidHex();
        request.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        request.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        request.reportTime = System.currentTimeMillis();
        request.bzInfos = bzInfos;
        WUPStatRequest statRequest = new WUPStatRequest("newLogProxy", "terminalExposureReport2BzServer");
        statRequest.put("req", request);
        statRequest.setClassLoader(FeedsVideoReporter.class.getClassLoader());
        WUPStatClient.getDefault().sendRealTime(statRequest);
    }

    public void startDuration(String key, int durationType, Map<String, String> extraInfo) {
        // Starting an existing key discards the earlier start time, so only the latest start is
        // measured.
        if (this.durationInfos.containsKey(key))
            this.durationInfos.remove(key);
        DurationInfo durationInfo = new DurationInfo();
        // Login time falls back to 0 when the setting is absent.
        durationInfo.loginTime = PublicSettingManager2.getInstance().getLong("LOGIN_TIME", 0L);
        durationInfo.launchType = ("" + PublicSettingManager2.getInstance().getInt("key_xiafan_launch_type", 1));
        durationInfo.startMs = System.currentTimeMillis();
        durationInfo.durationType = durationType;
        durationInfo.extInfo = extraInfo;
        this.durationInfos.put(key, durationInfo);
    }

    public void endDuration(String key) {
        ArrayList<DurationInfo> list = new ArrayList<DurationInfo>();
        // An unknown or already ended key still sends a report, with an empty duration list.
        DurationInfo durationInfo = this.durationInfos.get(key);
        if (durationInfo != null) {
            durationInfo.endMs = System.currentTimeMillis();
            this.durationInfos.remove(key);
            list.add(durationInfo);
        }
        sendDurationReport(list);
    }

    private void sendDurationReport(ArrayList<DurationInfo> durations) {
        ReqDurationReport2BzServer request = new ReqDurationReport2BzServer();
        request.guid = GuidManager.getInstance().getGuidHex();
        request.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
        request.qbId = QBContext.getInstance().getService(IAccountService.class).getCurrentUserQBID();
        request.durationInfos = durations;
        WUPStatRequest statRequest = new WUPStatRequest("newLogProxy", "durationReport2BzServer");
        statRequest.put("req", request);
        statRequest.setClassLoader(FeedsVideoReporter.class.getClassLoader());
        WUPStatClient.getDefault().sendRealTime(statRequest);
    }
}
