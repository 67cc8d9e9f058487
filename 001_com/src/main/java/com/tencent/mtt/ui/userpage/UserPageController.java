package com.tencent.mtt.ui.userpage;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.MTT.ClearMsgReq;
import com.tencent.mtt.base.MTT.ClearMsgRsp;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.ui.util.DetailCache;

/** Clears the messages exchanged with a user (msgcenterservice.clearMsg4Client). */
public class UserPageController implements IWUPRequestCallBack {
    /** Told on the main thread whether the messages were cleared. */
    public interface ClearListener {
        void onCleared(boolean success);
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ClearListener listener;

    /** action: the list kind (3 a letter); uid: the other side. */
    public void clearHistory(int action, String uid, ClearListener listener) {
        this.listener = listener;
        ClearMsgReq req = new ClearMsgReq();
        req.type = action;
        req.userInfo = DetailCache.getCurrentUser();
        req.clearAll = false;
        req.extra = uid;
        RawWupRequest request = new RawWupRequest("msgcenterservice", "clearMsg4Client", this);
        request.putRequestParam("req", req);
        if (!WUPTaskProxy.send(request)) {
            onWUPTaskFail(request);
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Object rsp = response != null ? response.get("rsp", getClass().getClassLoader()) : null;
        notify(rsp instanceof ClearMsgRsp && ((ClearMsgRsp) rsp).result == 0);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        notify(false);
    }

    private void notify(final boolean success) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCleared(success);
                }
            }
        });
    }
}
