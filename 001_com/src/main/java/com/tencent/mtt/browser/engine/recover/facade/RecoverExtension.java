package com.tencent.mtt.browser.engine.recover.facade;

import com.tencent.common.manifest.annotation.Extension;

/** Registry extension told when saved pages were restored. */
@Extension
public interface RecoverExtension {
    void onRecover();
}
