package com.tencent.mtt.browser.share.facade;

/** The share service as a page keeps it. */
public interface ShareManager {
}
