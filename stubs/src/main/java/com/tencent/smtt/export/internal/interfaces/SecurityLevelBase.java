package com.tencent.smtt.export.internal.interfaces;

/**
 * Stand-in for the X5 engine's security level of a URL: its level, flag and info page. The app's
 * check result extends it.
 */
public class SecurityLevelBase {
    public String url;
    public int level;
    public int flag;
    public String infoUrl;

    public SecurityLevelBase(String url) {
        this.url = url;
    }
}
