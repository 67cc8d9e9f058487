package com.tencent.tbs.common.internal.service;

import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

/**
 * Stand-in for the web core SDK's stat relay: events go to the host's stat service, the way the
 * SDK hands them to the IQBSmttService the host gives it.
 */
public class StatServerHolder {
    public static void statWithBeacon(String eventName, HashMap<String, String> params) {
        IStatisticsModuleService service = QBContext.getInstance().getService(IStatisticsModuleService.class);
        IQBSmttService smtt = service != null ? service.getSmttService() : null;
        if (smtt != null) {
            smtt.upLoadToBeacon(eventName, params);
        }
    }
}
