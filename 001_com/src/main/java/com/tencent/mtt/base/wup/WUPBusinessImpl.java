/*
 * Implements the IWUPBusiness service by forwarding each call to WUP singletons such as
 * WUPManager, WupArranger and GuidHandler, or by creating new helper objects. Stage, account-event
 * and business-action notifications all go through handleWupAction, so they share one table of
 * integer codes.
 */
package com.tencent.mtt.base.wup;

import MTT.JSApiWhitelistItem;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.dispatch.wup.WupDispatcher;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.common.wup.ipc.WupServiceBinder;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.base.wup.facade.WupFactory;
import com.tencent.mtt.boot.browser.BootTask;
import com.tencent.mtt.businesscenter.wup.GuidHandler;
import com.tencent.mtt.businesscenter.wup.IpListManager;
import com.tencent.mtt.businesscenter.wup.WUPManager;
import com.tencent.mtt.businesscenter.wup.WupArranger;
import com.tencent.mtt.businesscenter.wup.WupServiceImpl;

import java.util.ArrayList;

@ServiceImpl(createMethod = CreateMethod.GET, service = IWUPBusiness.class)
public class WUPBusinessImpl implements IWUPBusiness {

    /**
     * Created eagerly when the class loads and returned by getInstance.
     */
    private static WUPBusinessImpl instance = new WUPBusinessImpl();

    @Override
    public WupFactory getWupFactory() {
        // Each call constructs a new IpListManager rather than reusing one.
        return new IpListManager();
    }

    @Override
    public BaseCallback getBootLoader() {
        // The same WUPManager singleton is also returned as the background task by
        // getBackgroundTask.
        return WUPManager.getInstance();
    }

    @Override
    public WupDispatcher getWupDispatcher() {
        return new WupServiceImpl();
    }

    @Override
    public void handleResponse(WUPResponseBase aResp) {
        // Delegates to the businesscenter DomainWhiteListManager, a different class from the one
        // in this package with the same simple name.
        com.tencent.mtt.businesscenter.wup.DomainWhiteListManager.handleWhitelistResponse(aResp);
    }

    @Override
    public boolean isStatEnabled() {
        return WUPManager.isReady();
    }

    @Override
    public void handleWupAction(int aAction) {
        // Codes 1 to 7 each trigger exactly one call: notifySplashEnd, reviveLongConnection,
        // setting isInited, setGuidToTbs, onAppRouteChanged, sending the app-init request, and
        // onNetworkChanged.
        switch (aAction) {
            case 1:
                WupArranger.getInstance().notifySplashEnd();
                break;
            case 2:
                WUPManager.getInstance().reviveLongConnection();
                break;
            case 3:
                // Sets the public isInited field directly instead of going through a method.
                WUPManager.getInstance().isInited = true;
                break;
            case 4:
                GuidHandler.getInstance().setGuidToTbs();
                break;
            case 5:
                WUPManager.getInstance().onAppRouteChanged();
                break;
            case 6:
                // Builds the init request on the calling thread and hands it to WUPTaskProxy.send.
                WUPTaskProxy.send(WUPManager.getInstance().buildAppInitRequest());
                break;
            case 7:
                WupArranger.getInstance().onNetworkChanged();
                break;
            // Any other code, including 0 and negative values, is ignored without notice.
            default:
                break;
        }
    }

    @Override
    public void fetchGuid(GuidFetchCallBack callBack) {
        GuidHandler.getInstance().fetchGuid(callBack);
    }

    @Override
    public void setNeedStatLogin(boolean aNeedStatLogin) {
        WupArranger.getInstance().setNeedStatLogin(aNeedStatLogin);
    }

    @Override
    public BootTask getBackgroundTask() {
        return WUPManager.getInstance();
    }

    @Override
    public void setWupEnvironment(int env) {
        WUPManager.getInstance().setEnvironment(env);
    }

    @Override
    public ArrayList<JSApiWhitelistItem> getJsApiWhiteListFromFile() {
        return com.tencent.mtt.businesscenter.wup.DomainWhiteListManager.loadJsApiWhitelist();
    }

    @Override
    public void setWupOptions(int dualChannelReportSampleRate, boolean forbidResponseCheckByTimeStamp, boolean forbidResponseCheckByWid) {
        WUPManager.getInstance().setOptions(dualChannelReportSampleRate, forbidResponseCheckByTimeStamp, forbidResponseCheckByWid);
    }

    @Override
    public void setWupPriority(byte level, byte enablePriorityChannel) {
        WupArranger.getInstance().boot(level, enablePriorityChannel);
    }

    @Override
    public void setWupRouteType(byte routeType) {
        WUPManager.getInstance().setRouteType(routeType);
    }

    @Override
    public void onBootStage(int stage) {
        // A boot stage value is treated as an action code, so stage 1 triggers notifySplashEnd.
        handleWupAction(stage);
    }

    @Override
    public void notifyAccountEvent(int event) {
        // Account events reuse the same code table; event 4, for example, calls setGuidToTbs.
        handleWupAction(event);
    }

    @Override
    public void sendBusinessRequest(int action) {
        handleWupAction(action);
    }

    @Override
    public void setCallFrom(byte bootType) {
        // setCallFrom and setLoginType both write through setBootType, so whichever is called
        // later wins.
        WUPManager.getInstance().setBootType(bootType);
    }

    @Override
    public void setLoginType(byte bootType) {
        WUPManager.getInstance().setBootType(bootType);
    }

    @Override
    public void onForeground(int from) {
        // The from argument is ignored; only the WUP state check runs.
        WUPManager.getInstance().checkWupState();
    }

    @Override
    public void onBackground(int from) {
        // Calls execute on WUPManager through getBackgroundTask; the from argument is unused.
        getBackgroundTask().execute();
    }

    @Override
    public WupServiceBinder getWupBinder() {
        // Each binder wraps a newly created WupServiceImpl dispatcher.
        return new WupServiceBinder(getWupDispatcher());
    }

    public static WUPBusinessImpl getInstance() {
        return instance;
    }
}
