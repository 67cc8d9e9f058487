package com.tencent.mtt.browser.file.facade;

/** Watches the storage cards. */
public interface ISdcardService {
    /** A card was added or removed since the last look. */
    boolean hasSdcardChanged();
}
