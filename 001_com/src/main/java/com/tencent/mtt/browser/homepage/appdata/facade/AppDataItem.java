package com.tencent.mtt.browser.homepage.appdata.facade;

/**
 * A light app on the home page: its id, address, icon, where it came from and its state.
 */
public class AppDataItem {
    public int appId = 0;
    public String url = null;
    public String iconUrl = null;
    public int source = 0;
    public int state = 0;

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
