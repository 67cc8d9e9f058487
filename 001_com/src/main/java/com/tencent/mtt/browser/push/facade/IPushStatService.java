package com.tencent.mtt.browser.push.facade;

import MTT.PushReportMsg;

import com.tencent.common.manifest.annotation.Service;

/**
 * Service that takes one PushReportMsg per report call.
 */
@Service
public interface IPushStatService {
    public void report(PushReportMsg msg);
}
