package com.tencent.mtt.browser.push.external.mipush;

import android.content.Intent;

import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.push.external.proxy.MipushProxy;
import com.tencent.mtt.browser.push.facade.MipushProcess;

/** The browser's way to the Xiaomi push channel, which MipushProxy loads on Xiaomi devices. */
public class MipushManager {
    private static MipushManager sInstance;

    public static synchronized MipushManager getInstance() {
        if (sInstance == null) {
            sInstance = new MipushManager();
        }
        return sInstance;
    }

    public static boolean isSupported() {
        return ScreenUtils.isXiaomiRom();
    }

    /** A message the Xiaomi channel delivered; process hears its content. */
    public void handleIntent(Intent intent, MipushProcess process) {
        MipushProxy.getInstance().handleMipushMessage(intent, process);
    }

    public void register() {
        MipushProxy.getInstance().register();
    }
}
