package com.tencent.mtt.businesscenter.facade;

import com.tencent.mtt.browser.window.HomePageOpener;
import com.tencent.mtt.browser.window.WindowRequest;

/** Sent with "event_bussiness_proxy_open_url" when a page opens a URL. */
public class OpenUrlEvent {
    public HomePageOpener opener;
    public WindowRequest params;
    public String url;
    public boolean forBrowser;
    public byte fromWhere;
}
