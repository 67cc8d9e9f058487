package com.tencent.mtt.video.export;

import android.app.Activity;
import android.os.Bundle;

/**
 * What a player environment reports to the player it hosts.
 */
public interface IPlayerEnvListener {
    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);

    void onFunctionWindowViewShow();

    void onFunctionWindowViewHide();

    void onEnvEvent(String event, Bundle data);
}
