package com.tencent.mtt.base.account.facade;

/** The page side of the user-centre JS API: opens the pages it asks for. */
public interface UserCenterJsExtension {
    void openInBrowserWindow(String args);

    void openInNewPage(String args);
}
