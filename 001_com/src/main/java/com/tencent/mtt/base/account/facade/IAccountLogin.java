package com.tencent.mtt.base.account.facade;

/** The sign-in screens. */
public interface IAccountLogin {
    interface UiLoginListener {
        void onUiLoginStart();

        void onUiLoginFail(int ret);

        void onUiLoginSucceed();

        void onUiLoginCancel();
    }
}
