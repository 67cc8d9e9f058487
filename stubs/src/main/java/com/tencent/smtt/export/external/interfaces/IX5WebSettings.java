package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's page settings: only the members the app calls. */
public interface IX5WebSettings {
    void setUserAgent(String ua, boolean reload);
}
