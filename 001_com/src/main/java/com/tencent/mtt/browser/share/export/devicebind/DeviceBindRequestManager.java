package com.tencent.mtt.browser.share.export.devicebind;

import android.os.Bundle;
import android.widget.Toast;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.xiafan.R;

/**
 * Sends the device-binding requests and hands each answer, by request type, to the device-group
 * bind controller: 0 get items (bind: the mode), 1 send a message (bind: its Bundle), 2 bind a
 * QR device, 3 unbind a QR device (bind: its guid), 4 unbind an account device (bind: its guid),
 * 5 bind an account device. Also allows one share to devices at a time.
 */
public class DeviceBindRequestManager implements IWUPRequestCallBack {
    private static final DeviceBindRequestManager sInstance = new DeviceBindRequestManager();

    private ShareStatusController sharing;

    public static DeviceBindRequestManager getInstance() {
        return sInstance;
    }

    public void sendRequest(WUPRequestBase request, byte type, Object bind, boolean showTip) {
        request.setType(type);
        request.setBindObject(new Object[]{bind, showTip});
        request.setRequestCallBack(this);
        WUPTaskProxy.send(request);
    }

    /** What another device scans to bind to this one. */
    public String getBindQrCode() {
        return "qb://devicebind?guid=" + GuidManager.getInstance().getGuidHex();
    }

    /** False while another share to devices is running. */
    public synchronized boolean prepareShare(ShareStatusController controller) {
        if (sharing != null) {
            return false;
        }
        sharing = controller;
        return true;
    }

    public synchronized void finishShare() {
        sharing = null;
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        Object[] bind = (Object[]) request.getBindObject();
        DeviceGroupBindController controller = ShareManager.getInstance().getDeviceBindController();
        boolean handled;
        switch (request.getType()) {
            case 0:
                handled = controller.onGetItemsSuccess(response, (Integer) bind[0]);
                break;
            case 1:
                handled = controller.onSendMessageSuccess(response, (Bundle) bind[0]);
                break;
            case 2:
                handled = controller.onBindQrSuccess(response);
                break;
            case 3:
                handled = controller.onUnbindQrSuccess(response, (String) bind[0]);
                break;
            case 4:
                handled = controller.onUnbindUinSuccess(response, (byte[]) bind[0]);
                break;
            default:
                handled = true;
                break;
        }
        if (!handled) {
            onWUPTaskFail(request);
        }
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        Object[] bind = (Object[]) request.getBindObject();
        DeviceGroupBindController controller = ShareManager.getInstance().getDeviceBindController();
        switch (request.getType()) {
            case 0:
                controller.onGetItemsFail((Integer) bind[0]);
                break;
            case 1:
                controller.onSendMessageFail((Bundle) bind[0]);
                break;
            case 2:
                controller.onBindQrFail();
                break;
            case 3:
                controller.onUnbindQrFail();
                break;
            default:
                break;
        }
        if ((Boolean) bind[1]) {
            MttToaster.show(ResourceUtils.getString(R.string.share_failed), Toast.LENGTH_SHORT);
        }
    }
}
