package com.tencent.mtt.browser.share.facade;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.common.lifecycle.ShutdownListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import MTT.CommMsg;
import MTT.MbItem;

/**
 * The share service: social share (to apps), share requests from other apps, device binding and
 * sending to bound devices, and what bound devices sent here.
 */
public interface IShare {
    /** Modules that listen to bound-device events. */
    class Module {
        public static final int G_BIND = 1;
    }

    void doShare(ShareMessage message);

    void doShare(Object message);

    void doShare(Intent intent);

    void collectToWeChat(String title, String url);

    boolean canShareTo(int app);

    boolean canShareToJs(String app);

    void addShareStateListener(ShareStateListener listener);

    void removeShareStateListener(ShareStateListener listener);

    File getShareCacheDir(int type);

    ShutdownListener getShutter();

    void deviceLogoutDialog(int msgId);

    void handleSharePageNotify(Bundle bundle);

    void handlerFastSpreadExtraIntent(Intent intent);

    boolean handlerFsPush(CommMsg msg);

    void checkCachePageMsgs();

    void clearCachePageNotifyMsg(int msgId);

    void clearTips(int msgType);

    void addTipShowMsg(ArrayList msgs);

    List getCurMsgList();

    void openFSMessages(ArrayList messages, int type);

    void startDeviceBind(String url);

    void requestBindDevice(int module, int mode);

    ArrayList<MbItem> getDeviceMbItemList(int module, String groupId);

    void updateLocalBindDeviceGroupData(int module, ArrayList<MbItem> items, int version);

    void sendRequestBindUinDevice(String guid);

    void sendRequestUnbindUinDevice(String uin, byte[] targetGuid);

    void addSpreadListener(int module, ISpreadListener listener);

    void removeSpreadListener(ISpreadListener listener);
}
