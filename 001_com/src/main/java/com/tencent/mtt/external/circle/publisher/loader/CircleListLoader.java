package com.tencent.mtt.external.circle.publisher.loader;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.external.circle.CircleTask;
import com.tencent.mtt.external.circle.facade.ICircleSessionManager;
import com.tencent.mtt.external.circle.implement.CircleSessionManager;

import java.util.ArrayList;
import java.util.List;

import qb.circle.CircleDetailItem;
import qb.circle.UserSession;

/**
 * Loads the signed-in user's circles (circle/getUserCircleList, with the circle session). The
 * list, or null with an error code, goes to the callback: 2 no session, 3 network, 4 not sent,
 * 5 bad answer.
 */
public class CircleListLoader implements IWUPRequestCallBack, ICircleSessionManager.SessionCallback {
    public interface CircleListCallback {
        void onCircleListLoaded(int errorCode, List<CircleDetailItem> list);
    }

    private final CircleListCallback callback;

    public CircleListLoader(CircleListCallback callback) {
        this.callback = callback;
    }

    public void load() {
        CircleSessionManager.getInstance().requestSession(false, this);
    }

    @Override
    public void onSessionReady(int requestId, UserSession session) {
        RawWupRequest request = new RawWupRequest("circle", "getUserCircleList", this);
        request.put("session", session);
        request.setClassLoader(CircleTask.class.getClassLoader());
        if (!WUPTaskProxy.send(request)) {
            callback.onCircleListLoaded(4, null);
        }
    }

    @Override
    public void onSessionFailed(int requestId, int sceneId, String errMsg) {
        callback.onCircleListLoaded(2, null);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Integer ret = response.getReturnCode();
        Object list = response.get("circles");
        if (ret == null || ret != 0 || !(list instanceof ArrayList)) {
            callback.onCircleListLoaded(5, null);
        } else {
            callback.onCircleListLoaded(0, (ArrayList<CircleDetailItem>) list);
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        callback.onCircleListLoaded(3, null);
    }
}
