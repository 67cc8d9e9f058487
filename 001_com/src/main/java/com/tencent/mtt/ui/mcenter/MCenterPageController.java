package com.tencent.mtt.ui.mcenter;

import com.tencent.mtt.base.MTT.MCDetailMsg;
import com.tencent.mtt.base.MTT.MCPushExtData;
import com.tencent.mtt.browser.db.pub.MessageRecord;

import java.util.List;

/** What a message list page leaves to the controller of its mode. */
public interface MCenterPageController {
    /** loadType: 100 cached, 101 first page, 102 older page, 112 older page failed. */
    void handleLoadResult(int mode, List<MCDetailMsg> messages, int loadType);

    void onDataLoaded(int result, Object data, int loadType);

    /** A message centre push; true when it was for this list. */
    boolean onPushMessage(MCPushExtData pushData);

    boolean onNewMessage(MessageRecord record);

    void dismissReplyView();

    /** Pull to refresh. */
    void onRefresh();

    void onUserInfo(MCenterSecondPage.DataChangeListener listener);

    String getChatId();
}
