package com.tencent.mtt.businesscenter.facade;

import com.tencent.mtt.browser.window.HomePageOpener;

/** Sent with "event_bussiness_proxy_open_url" when a page opens a URL. */
public class OpenUrlEvent extends PageOpenArgs {
    public HomePageOpener opener;
    public String url;
    public boolean forBrowser;
    public byte fromWhere;
}
