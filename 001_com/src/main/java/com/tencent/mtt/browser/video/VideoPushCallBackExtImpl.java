/*
 * Registers a push-callback extension whose two callbacks have empty bodies, so push messages and
 * push results reach it and are ignored.
 */
package com.tencent.mtt.browser.video;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.push.PushData;
import com.tencent.mtt.base.wup.facade.IPushCallbackExtension;

@ExtensionImpl(createMethod = CreateMethod.GET, extension = IPushCallbackExtension.class)
public class VideoPushCallBackExtImpl implements IPushCallbackExtension {
    private static IPushCallbackExtension instance;

    /**
     * Builds the instance on the first call and returns the same one afterwards.
     */
    public static IPushCallbackExtension getInstance() {
        if (null == instance) {
            instance = new VideoPushCallBackExtImpl();
        }
        return instance;
    }


    @Override
    public void onReceivePush(int error, String message, PushData pushData) {

    }

    @Override
    public void onPushResult(int error, String message) {

    }
}
