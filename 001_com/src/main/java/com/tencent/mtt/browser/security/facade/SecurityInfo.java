package com.tencent.mtt.browser.security.facade;

import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

/** What a page knows of its URL's security: the level got, the page it points to, and errors. */
public class SecurityInfo {
    public String url;
    public String targetUrl;
    public int level;
    public int flag;
    public String infoUrl;
    public int errorType = 0;

    public SecurityInfo(SecurityLevelBase base) {
        this.url = base.url;
        this.targetUrl = base.url;
        update(base);
    }

    public void update(SecurityLevelBase base) {
        if (base.url != null) {
            targetUrl = base.url;
        }
        level = base.level;
        flag = base.flag;
        infoUrl = base.infoUrl;
    }

    @Override
    public String toString() {
        return "SecurityInfo{url=" + url + ", target=" + targetUrl + ", level=" + level + ", flag=" + flag
                + ", infoUrl=" + infoUrl + ", error=" + errorType + "}";
    }
}
