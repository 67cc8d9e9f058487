package com.tencent.mtt.ui.mcenter;

import com.tencent.mtt.base.MTT.DeliverMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgReq;
import com.tencent.mtt.base.MTT.FeedBackMsgRsp;
import com.tencent.mtt.base.MTT.MCDetailMsg;

import java.util.List;

/** Told the answers of a message list's data source, on the main thread. */
public interface LetterCallback {
    /** Messages of mode; option 101 first page, 102 older page, 112 older page failed. */
    void onMessagesReady(int mode, List<MCDetailMsg> messages, int option);

    /** The first page could not be loaded. */
    void markLastFailed();

    /** The clear request's result (0 cleared). */
    void onAction(int result);

    void onFeedBackRsp(FeedBackMsgReq req, FeedBackMsgRsp rsp);

    void onDeliverMsgFailed(DeliverMsgReq req);

    void onDeliverMsgRefused(DeliverMsgReq req);

    void onDeliverMsgSuccess(DeliverMsgReq req);
}
