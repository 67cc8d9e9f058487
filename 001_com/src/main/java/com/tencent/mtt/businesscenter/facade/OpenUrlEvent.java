package com.tencent.mtt.businesscenter.facade;

import com.tencent.mtt.browser.window.HomePageOpener;
import com.tencent.mtt.browser.window.UrlParams;

/** Sent with "event_bussiness_proxy_open_url" when a page opens a URL. */
public class OpenUrlEvent {
    public HomePageOpener opener;
    public UrlParams params;
    public String url;
    public boolean forBrowser;
    public byte fromWhere;
}
