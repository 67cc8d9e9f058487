package com.tencent.mtt.ui.mcenter;

import android.os.Bundle;

import com.taf.JceStruct;
import com.tencent.mtt.base.MTT.FeedBackMsgReq;

/** The data source of a message list page: its cached data and the page told of each answer. */
public interface MessageListPresenter extends LetterLoader {
    void setCallback(LetterCallback callback);

    /** The list cached for the page's arguments (a GetMCListDetailRsp), or null. */
    JceStruct getDetailData(Bundle extras);

    void sendFeedback(FeedBackMsgReq req);
}
