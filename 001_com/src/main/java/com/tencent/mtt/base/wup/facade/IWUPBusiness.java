package com.tencent.mtt.base.wup.facade;

import MTT.JSApiWhitelistItem;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.dispatch.wup.WupDispatcher;
import com.tencent.common.manifest.annotation.Service;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.ipc.WupServiceBinder;
import com.tencent.mtt.base.wup.GuidFetchCallBack;
import com.tencent.mtt.boot.browser.BootTask;

import java.util.ArrayList;

/** The WUP business service: boot, GUID, white lists and the WUP actions (1..7, see WUPBusinessImpl). */
@Service
public interface IWUPBusiness {
    WupFactory getWupFactory();

    BaseCallback getBootLoader();

    WupDispatcher getWupDispatcher();

    WupServiceBinder getWupBinder();

    void handleResponse(WUPResponseBase aResp);

    boolean isStatEnabled();

    void handleWupAction(int aAction);

    void onBootStage(int stage);

    void notifyAccountEvent(int event);

    void sendBusinessRequest(int action);

    void fetchGuid(GuidFetchCallBack callBack);

    void setNeedStatLogin(boolean aNeedStatLogin);

    void setCallFrom(byte bootType);

    void setLoginType(byte bootType);

    void onForeground(int from);

    void onBackground(int from);

    BootTask getBackgroundTask();

    void setWupEnvironment(int env);

    ArrayList<JSApiWhitelistItem> getJsApiWhiteListFromFile();

    void setWupOptions(int dualChannelReportSampleRate, boolean forbidResponseCheckByTimeStamp, boolean forbidResponseCheckByWid);

    void setWupPriority(byte level, byte enablePriorityChannel);

    void setWupRouteType(byte routeType);

    /** Boots the WUP login with this boot type and login trigger (setWupPriority). */
    default void reportLaunch(byte bootType, byte loginType) {
        setWupPriority(bootType, loginType);
    }
}
