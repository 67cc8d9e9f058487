/*
 * Builds the type-2 report request: a ReportVideoInformReq holding the device guid, the current
 * videoId and the chosen key/value map. It is sent as "reportVideoInform" on "videotagrecommender"
 * and bound to the video id for ReportSenderBase's callback.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.MTT.ReportVideoInformReq;

import java.util.HashMap;

public class ReportInformSender extends ReportSenderBase {
    public ReportInformSender() {
        super();
    }

    @Override
    public int getReportType() {
        // Passed to TagSelectDialog as its mode; 2 hides the title and uses the report confirm
        // label.
        return 2;
    }

    @Override
    protected RawWupRequest buildRequest(HashMap<String, String> map) {
        ReportVideoInformReq inform = new ReportVideoInformReq();
        inform.guid = GuidManager.getInstance().getGuidHex();
        inform.videoId = videoId;
        inform.reportInfo = map;
        RawWupRequest request = new RawWupRequest("videotagrecommender", "reportVideoInform");
        request.put("req", inform);
        request.setBindObject(videoId);
        return request;
    }
}
