/*
 * Calls the circle service's getUserForbiddenType for a circle, post and URL on behalf of the
 * current session. execute requests a session. onSessionReady builds the request from the stored
 * ids and the session and sends it. The WUP callbacks then pass either the decoded response or a
 * numeric failure code to the optional ForbiddenCallback.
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

import qb.circle.GetUserForbiddenTypeReq;
import qb.circle.GetUserForbiddenTypeRsp;
import qb.circle.UserSession;

/**
 * 查询用户的禁言状态
 */
public class UserForbiddenChecker implements IWUPRequestCallBack, CircleTask, ICircleSessionManager.SessionCallback {

    private ForbiddenCallback callback;
    private String circleId;
    private String postId;
    private String url;

    /**
     * Each failure code names the stage that failed: 2 for the session, 3 for the WUP task, 4 when
     * the send is refused, and 5 for a bad return code or a missing body.
     */
    public interface ForbiddenCallback {
        /** 失败 */
        void onFailure(int code);
        /** 成功 */
        void onSuccess(GetUserForbiddenTypeRsp requestRsp);
    }

    public UserForbiddenChecker(String circleId, String postId, String url, ForbiddenCallback callback) {

        this.circleId = circleId;
        this.postId = postId;
        this.url = url;
        this.callback = callback;

    }


    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        // A missing or non-zero return code and a reply without an stRsp body both report code 5.
        Integer ret = response.getReturnCode();
        if (ret == null || ret != 0) {
            if (callback != null) {
                callback.onFailure(5);
            }
        } else {
            GetUserForbiddenTypeRsp rspBody = (GetUserForbiddenTypeRsp) response.get("stRsp");
            if (rspBody == null) {
                if (callback != null) {
                    callback.onFailure(5);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(rspBody);
                }
            }
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        if (callback != null) {
            callback.onFailure(3);
        }
    }

    @Override
    public void onSessionReady(int pageId, @NonNull UserSession session) {

        GetUserForbiddenTypeReq getUserForbiddenTypeReq = new GetUserForbiddenTypeReq();
        getUserForbiddenTypeReq.circleId = this.circleId;
        getUserForbiddenTypeReq.postId = this.postId;
        getUserForbiddenTypeReq.url = this.url;
        getUserForbiddenTypeReq.session = session;

        // Sent to servant circle, function getUserForbiddenType, with the request under stReq,
        // using the class loader that loaded CircleTask.
        RawWupRequest request = new RawWupRequest("circle", "getUserForbiddenType", this);
        request.put("stReq", getUserForbiddenTypeReq);
        request.setClassLoader(CircleTask.class.getClassLoader());

        // When the proxy refuses the request, code 4 is reported.
        if (!WUPTaskProxy.send(request)) {
            if (callback != null) {
                callback.onFailure(4);
            }
        }
    }

    @Override
    public void onSessionFailed(int requestId, int sceneId, String errMsg){
        if (callback != null) {
            callback.onFailure(2);
        }
    }

    @Override
    public void execute() {
        // The request itself is built only in onSessionReady, after the session arrives.
        CircleSessionManager.getInstance().requestSession(false, this);

    }
}
