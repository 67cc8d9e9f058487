package com.tencent.mtt.browser.push.service;

import MTT.PushReportMsg;

import com.tencent.mtt.browser.push.facade.IPushStatService;

/** The registry's push statistics: each report joins the stats PushEventReporter2 uploads. */
public class PushStatService implements IPushStatService {
    private static PushStatService sInstance;

    public static synchronized PushStatService getInstance() {
        if (sInstance == null) {
            sInstance = new PushStatService();
        }
        return sInstance;
    }

    @Override
    public void report(PushReportMsg msg) {
        PushEventReporter2.getInstance().addStat(msg);
    }
}
