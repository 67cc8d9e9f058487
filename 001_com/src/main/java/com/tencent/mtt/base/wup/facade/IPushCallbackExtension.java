package com.tencent.mtt.base.wup.facade;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.common.push.PushData;
import com.tencent.common.push.PushExtraInfo;

/** Told of push results the WUP service receives. */
@Extension
public interface IPushCallbackExtension {
    void onReceivePush(int error, String message, PushData pushData);

    void onPushResult(int error, String message);

    /** The name the WUP service calls a plain push result by. */
    default void onPushCallback(int pushType, String msg) {
        onPushResult(pushType, msg);
    }

    /** A push with extra info; the extra carries no PushData here. */
    default void onPushCallbackWithExtra(int pushType, String msg, PushExtraInfo extra) {
        onReceivePush(pushType, msg, null);
    }
}
