/*
 * Builds the type-1 report request: a ReportVideoFeedbackReq holding the device guid, the current
 * videoId and the chosen key/value map. It is sent as "reportVideoFeedback" on
 * "videotagrecommender" and bound to the video id for ReportSenderBase's callback.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReportVideoFeedbackReq;

import java.util.HashMap;

public class ReportFeedbackSender extends ReportSenderBase {
    @Override
    protected RawWupRequest buildRequest(HashMap<String, String> params) {
        ReportVideoFeedbackReq feedback = new ReportVideoFeedbackReq();
        feedback.guid = GuidManager.getInstance().getGuidHex();
        feedback.videoId = videoId;
        feedback.reportInfo = params;
        RawWupRequest request = new RawWupRequest("videotagrecommender", "reportVideoFeedback");
        request.put("req", feedback);
        request.setBindObject(videoId);
        return request;
    }

    @Override
    public int getReportType() {
        // Passed to TagSelectDialog as its mode; 1 keeps the dialog's title.
        return 1;
    }
}
