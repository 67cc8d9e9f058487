/*
 * Sends React bundle update outcomes over two channels. reportUpdate and reportUpdateWithExtra log
 * a "REACT_UPDATE2" event through StatManager with the old and new versions, module name, update
 * type and reason. reportStatus and reportModuleStatus instead send a ReportRnStatusReq to the
 * "qbrnpub" server's "reportRnStatus" function over WUP. The instance is its own WUP callback, and
 * both callbacks only write a log line.
 */
package com.tencent.mtt.react.update;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.react.update.MTT.JsBundleModule;
import com.tencent.mtt.react.update.MTT.ReportRnStatusReq;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ReactReportManager implements IWUPRequestCallBack {
    private static ReactReportManager instance;
    final String action = "reportRnStatus";

    public static ReactReportManager getInstance() {
        if (instance == null) {
            instance = new ReactReportManager();
        }

        return instance;
    }

    public void reportUpdate(ReactUpdateTask task, JsBundleModule module, String status) {
        reportUpdateWithExtra(task, module, status, null);
    }

    /**
     * The old version is whatever BundleVersionCache returns for the module name; the update type
     * is "dif" only for a DiffUpdate task and "all" for any other task.
     */
    public void reportUpdateWithExtra(
        ReactUpdateTask task, JsBundleModule module, String status, HashMap<String, String> params
    ) {
        Map rMap = new HashMap();
        rMap.put("oldjsversion", BundleVersionCache.getInstance().getVersion(module.name));
        rMap.put("newjsversion", module.version + "");
        rMap.put("module", module.name);
        rMap.put("sdkversion", "2.5");
        if (task instanceof DiffUpdate) {
            rMap.put("updatetype", "dif");
        } else {
            rMap.put("updatetype", "all");
        }
        rMap.put("reason", status);

        // Extra parameters are copied after the fixed keys, so one named like "reason" overwrites
        // the fixed value.
        if (params != null) {
            Iterator iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Entry entry = (Entry) iterator.next();
                rMap.put(entry.getKey(), entry.getValue());
            }
        }

        StatManager.getInstance().reportEvent("REACT_UPDATE2", rMap);
    }

    public void reportStatus(String moduleName, String status, String version) {
        ReportRnStatusReq req = new ReportRnStatusReq();
        req.moduleName = moduleName;
        req.version = version;
        // Sent with type 2, while reportModuleStatus uses type 0; the version string goes out
        // unchanged here.
        req.type = 2;
        req.sdkVersion = "2.5";
        req.status = status;
        RawWupRequest req1 = new RawWupRequest("qbrnpub", "reportRnStatus");
        req1.put("stReq", req);
        req1.setRequestCallBack(this);
        WUPTaskProxy.send(req1);
    }

    public void reportModuleStatus(boolean diff, JsBundleModule module, String report) {
        ReportRnStatusReq req = new ReportRnStatusReq();
        req.moduleName = module.name;
        // Integer versions get ".0" appended, so version 12 is sent as "12.0".
        req.version = module.version + ".0";
        req.oldVersion = BundleVersionCache.getInstance().getVersion(module.name) + ".0";
        req.type = 0;
        req.status = report;
        req.diff = diff;
        req.sdkVersion = "2.5";
        RawWupRequest req1 = new RawWupRequest("qbrnpub", "reportRnStatus");
        req1.put("stReq", req);
        req1.setRequestCallBack(this);
        WUPTaskProxy.send(req1);
    }

    /**
     * Responses are not read; success and failure are only logged with the request's function
     * name.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Logs.d("ReactReportManager", request.getFuncName() + "onWUPTaskSuccess");
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        Logs.d("ReactReportManager", request.getFuncName() + "onWUPTaskFail");
    }
}
