package com.tencent.mtt.browser.share.facade;

import java.util.ArrayList;

import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;

/** Told of device-binding events by the device-group bind controller. */
public interface IDeviceBindListener {
    void onDevicesResponse(GetMbResponse response, int requestType);

    void onNewDevices(ArrayList<MbItem> items);

    void onDevicesChanged(int status);

    void onBindQrResult(boolean success);

    void onBindChange(MessageBindChange bindChange);

    void onDeviceUnbound(byte[] guid);

    void onLogout();
}
