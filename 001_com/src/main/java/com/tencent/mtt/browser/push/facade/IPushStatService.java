package com.tencent.mtt.browser.push.facade;

import MTT.PushReportMsg;

import com.tencent.common.manifest.annotation.Service;

/**
 * Service that takes one PushReportMsg per reportPush call.
 */
@Service
public interface IPushStatService {
    public void reportPush(PushReportMsg msg);
}
