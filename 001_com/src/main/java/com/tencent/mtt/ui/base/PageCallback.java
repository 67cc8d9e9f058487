package com.tencent.mtt.ui.base;

import com.tencent.mtt.base.MTT.MCPushExtData;

/** A list page of the message centre: paging, refresh, the peer's page and new pushes. */
public interface PageCallback {
    void onLoadMore();

    void onRefresh();

    void showUserPage();

    /** A message centre push; true when the page took it. */
    boolean onPushMsg(MCPushExtData pushData);

    String getPageUrl();
}
