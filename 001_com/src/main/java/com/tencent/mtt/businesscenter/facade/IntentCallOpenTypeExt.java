package com.tencent.mtt.businesscenter.facade;

/** Registry extension (filtered by the current native page's URL) that picks how an outside URL opens. */
public interface IntentCallOpenTypeExt {
    int getOpenType(String url, String currentPageUrl, int openType);
}
