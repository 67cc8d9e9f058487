package com.tencent.mtt.base.account.facade;

import android.content.Context;
import android.os.Bundle;

/** Starts the sign-in screen. */
public interface UserLoginHandler {
    void callUserLogin(Context context, Bundle bundle);

    void callUserLogin(Context context, Bundle bundle, AccountUIListener listener);
}
