package com.tencent.mtt.base.account.facade;

import android.support.annotation.NonNull;

/** Real-name verification of the signed-in user. */
public interface RealNameService {
    interface IsRealNameCallback {
        void onResult(int ret);
    }

    interface RealNameCallback extends IsRealNameCallback {
    }

    interface Callback {
        void onSuccess();

        void onFailure(int code, @NonNull String message);
    }

    interface DoRealNameCallback extends Callback {
    }

    void isRealName(@NonNull IsRealNameCallback callback);

    void doRealName(@NonNull DoRealNameCallback callback);
}
