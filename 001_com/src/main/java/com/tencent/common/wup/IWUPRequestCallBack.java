package com.tencent.common.wup;

public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);

    void onWUPTaskFail(WUPRequestBase request);
}
