package com.tencent.midas.api;

/** Stand-in for the Midas billing SDK's payment result callback. */
public interface IAPMidasPayCallBack {
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
