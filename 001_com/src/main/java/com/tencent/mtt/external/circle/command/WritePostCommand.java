/*
 * Publishes a new circle post from PublishParams. execute requests a session, and onSessionReady
 * copies the params into a WritePostNewReq and sends it as writePost on the circlenew servant. The
 * WUP callbacks report either success with the decoded WritePostNewRsp, or failure with a stage
 * code, the return code and any server message.
 */
package com.tencent.mtt.external.circle.command;

import android.support.annotation.NonNull;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.external.circle.CircleTask;
import com.tencent.mtt.external.circle.facade.ICircleSessionManager;
import com.tencent.mtt.external.circle.implement.CircleSessionManager;
import com.tencent.mtt.external.circle.publisher.CircleBasePublisher;
import com.tencent.mtt.external.circle.publisher.PublishParams;
import com.tencent.mtt.log.access.Logs;

import qb.circle.UserSession;
import qb.circle.WritePostNewReq;
import qb.circle.WritePostNewRsp;

public class WritePostCommand implements IWUPRequestCallBack, CircleTask, ICircleSessionManager.SessionCallback {

    /**
     * On failure, sceneId is a stage code: 2 for the session, 3 for the WUP task, 4 when the send
     * is refused, 5 for a bad reply. On success it is the server return code, 0 or -205.
     */
    public interface PublishCallback {

        void onSuccess(int sceneId, WritePostNewRsp rsp, PublishParams publisher);

        void onFailure(int sceneId, String retMsg, String errMsg);

    }

    private PublishParams publisher;
    private final PublishCallback callback;

    public WritePostCommand(PublishParams publisher, PublishCallback callback) {
        this.publisher = publisher;
        this.callback = callback;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Integer ret = response.getReturnCode();
        // Both 0 and -205 count as success. Any other code fails with 5 and the code as text, plus
        // the server message when the body still decodes as a WritePostNewRsp.
        if (ret == null || (ret != 0 && ret != -205)) {
            String strRetCode = "" + ret;
            Object resp = response.get("resp");
            if (resp instanceof WritePostNewRsp) {
                WritePostNewRsp rsp = (WritePostNewRsp) resp;
                if (callback != null) {
                    callback.onFailure(5, strRetCode, rsp.message);
                }
            } else {
                if (callback != null) {
                    callback.onFailure(5, strRetCode, null);
                }
            }
        } else {

            // An accepted code with no body also fails with code 5, with no return code or
            // message.
            WritePostNewRsp rsp = (WritePostNewRsp) response.get("resp");
            if (rsp == null) {
                if (callback != null) {
                    callback.onFailure(5, null, null);
                }
            } else {
                if (callback != null) {
                    // The return code goes out as sceneId, so callers can tell 0 from -205.
                    callback.onSuccess(ret, rsp, publisher);
                }
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        String ret = "" + request.getErrorCode();
        if (callback != null) {
            callback.onFailure(3, ret, null);
        }
        Logs.d("PublishCommand", ret);
    }

    @Override
    public void execute() {
        CircleSessionManager.getInstance().requestSession(false, this);
    }

    @Override
    public void onSessionReady(int pageId, @NonNull UserSession session) {
        WritePostNewReq req = new WritePostNewReq();
        req.session = session;
        // A null circle id, title or content becomes an empty string; pictures, videos, post type
        // and extInfo pass through as given.
        req.circleId = publisher.circleId == null ? "" : publisher.circleId;
        req.title = publisher.title == null ? "" : publisher.title;
        req.content = publisher.content == null ? "" : publisher.content;
        req.pictures = publisher.pictures;
        req.videos = publisher.videos;
        req.postType = publisher.postType;
        req.extInfo = publisher.extInfo;

        RawWupRequest request = new RawWupRequest("circlenew", "writePost", this);
        // While CircleBasePublisher.sPublishing is set, the request is sent to a fixed host and
        // port instead of the URL it would otherwise use.
        if (CircleBasePublisher.sPublishing) {
            String url1 = "http://203.0.113.10:18000";
            request.setUrl(url1);
        }
        request.put("req", req);
        request.setClassLoader(CircleTask.class.getClassLoader());

        // A refused send fails with code 4, with no return code or message.
        if (!WUPTaskProxy.send(request)) {
            if (callback != null) {
                callback.onFailure(4, null, null);
            }
        }
    }

    @Override
    public void onSessionFailed(int requestId, int sceneId, String errMsg){
        // A session failure is code 2, with the session error text placed in the return-code slot.
        if (callback != null) {
            callback.onFailure(2, errMsg, null);
        }
    }
}
