package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

/** A login panel: told of login events and failures, and asked whether it takes events. */
public interface LoginViewListener {
    boolean isViewEnabled();

    void onViewEvent(int eventType);

    void onViewState(int state);

    void onViewReset();

    void onViewDestroy();

    void showLoginFail(String name, int errorCode, Bundle bundle);

    void showCheckImage(String text, Bitmap bitmap);
}
