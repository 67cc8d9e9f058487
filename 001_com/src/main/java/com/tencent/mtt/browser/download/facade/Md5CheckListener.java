package com.tencent.mtt.browser.download.facade;

/** Hears the result of a download's MD5 check. */
public interface Md5CheckListener {
    void onMd5Result(Md5CheckResult result);
}
