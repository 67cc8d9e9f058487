package com.tencent.mtt.browser.db.pub;

/** A row of the app_business table. */
public class AppBusinessInfo {
    public Long id;
    public Integer appId;
    public String info;

    public AppBusinessInfo() {
    }

    @Override
    public String toString() {
        return "AppBusinessInfo{" + "id=" + id + ", " + "appId=" + appId + ", " + "info=" + info + "}";
    }
}
