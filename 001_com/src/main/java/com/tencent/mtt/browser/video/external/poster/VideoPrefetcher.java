/*
 * Reports a played recommended video to the server: reportRecommendPlay sends one WUP
 * "reportRecommendPlay" request to the "livestat" service carrying the video URL, the GUID from
 * GuidManager and the app's QUA string. The class keeps no state, and the callback only logs
 * success or failure, so the caller gets no result.
 */
package com.tencent.mtt.browser.video.external.poster;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.external.MTT.Live.ReportRecommendPlayReq;

public class VideoPrefetcher {

    public static void reportRecommendPlay(String videoUrl) {
        final ReportRecommendPlayReq req = new ReportRecommendPlayReq();
        req.url = videoUrl;

        req.guid = com.tencent.mtt.base.wup.GuidManager.getInstance().getGuidHex();
        req.qua =  AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_QUA);
        final RawWupRequest wupRequest = new RawWupRequest("livestat", "reportRecommendPlay");
        wupRequest.setClassLoader(VideoPrefetcher.class.getClassLoader());
        // A new anonymous callback is attached on each call; it ignores the response body and does
        // not retry on failure.
        wupRequest.setRequestCallBack(new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase response) {
                LogUtils.d("LiveStat", "LiveStat.onWUPTaskSuccess");
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase wupRequestBase) {
                LogUtils.d("LiveStat", "LiveStat.onWUPTaskFail");
            }
        });
        wupRequest.setType((byte) 1);
        wupRequest.put("req", req);
        WUPTaskProxy.send(wupRequest);
    }
}
