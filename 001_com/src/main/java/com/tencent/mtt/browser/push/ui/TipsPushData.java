/*
 * Holds a tips push message with its raw push data and the title and summary to show, as public
 * fields set by the constructor.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.TipsMsg;

import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.operation.res.OperationResource;

public class TipsPushData implements OperationResource {
    public RawPushData pushData;
    public String summary;
    public TipsMsg tipsMsg;
    public String title;

    public TipsPushData(RawPushData pushData, TipsMsg tipsMsg, String title, String summary) {
        this.pushData = pushData;
        this.title = title;
        this.summary = summary;
        this.tipsMsg = tipsMsg;
    }
}
