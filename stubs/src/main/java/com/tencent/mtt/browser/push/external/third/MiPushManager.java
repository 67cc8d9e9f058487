package com.tencent.mtt.browser.push.external.third;

import android.content.Context;
import android.content.Intent;

import com.tencent.mtt.browser.push.facade.MiPushImpl;
import com.tencent.mtt.browser.push.facade.MipushProcess;

/**
 * Stand-in for the Xiaomi push client the browser loads by reflection (MiPushImpl.dexClassImple).
 * There is no Xiaomi push service here: registering gets no id, and a delivered message is the
 * intent's "message" extra handed on as it is.
 */
public class MiPushManager implements MiPushImpl {
    private static final MiPushManager INSTANCE = new MiPushManager();

    public static MiPushManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void regist(Context context) {
    }

    @Override
    public String getRegId(Context context) {
        return null;
    }

    @Override
    public void processMipushMessage(Intent intent, MipushProcess process) {
        String message = intent != null ? intent.getStringExtra("message") : null;
        if (process != null) {
            process.OnRevivedMessage(message != null ? message : "");
        }
    }
}
