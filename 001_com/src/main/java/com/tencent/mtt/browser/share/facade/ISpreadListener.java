package com.tencent.mtt.browser.share.facade;

import java.util.ArrayList;

import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;

/** Told of the bound-device events of one module (IShare.Module). */
public interface ISpreadListener {
    void onBindDeviceResponse(GetMbResponse rsp, int bindMode);

    void onBindChange(MessageBindChange bindChange);

    void onDeviceUnbound(byte[] guid);

    void onDevicesCleared();

    void onStateChanged(boolean state);

    void onDeviceListChanged(ArrayList<MbItem> list);

    void onRequestResult(int result);
}
