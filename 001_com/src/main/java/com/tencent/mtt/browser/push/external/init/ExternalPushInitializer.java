package com.tencent.mtt.browser.push.external.init;

import com.tencent.mtt.browser.push.external.proxy.MipushProxy;

/** Browser-side start of the third-party push channels: the first boot is marked once. */
public class ExternalPushInitializer {
    public static void init() {
        if (!MipushProxy.isFirstBoot()) {
            MipushProxy.markFirstBoot();
        }
    }
}
