package com.tencent.mtt.base.account.facade;

/** A sign-in screen. */
public interface LoginUi {
    interface UiListener {
        void onUiLoginStart();

        void onUiLoginFail(int ret);

        void onUiLoginSucceed();

        void onUiLoginCancel();
    }
}
