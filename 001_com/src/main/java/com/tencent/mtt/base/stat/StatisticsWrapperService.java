/*
 * Serves as the single object behind both the statistics module service and the user-action stat
 * service, and keeps no fields besides its own instance. Every method forwards directly to one of
 * the package's singletons. URL reporting goes to StatReporter, login and caller-app data to
 * LoginBeaconStatManager, and page script injection to WebJsInjector. Uploads and requests go to
 * StatDataUploader and StatRequestHelper, task and user fields to StatProxy, and crash and action
 * history to UserActionRecorder. Callers of this service therefore reach the same instances as
 * code that uses those singletons directly.
 */
package com.tencent.mtt.base.stat;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.stat.facade.StatCallback;
import com.tencent.mtt.base.stat.interfaces.ExtraStatReporter;
import com.tencent.mtt.base.stat.interfaces.ILoginStatListener;
import com.tencent.mtt.base.stat.interfaces.IStatusProtocolProvider;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.tbs.common.internal.service.IQBSmttService;

import java.util.ArrayList;
import java.util.Map;

/**
 * 数据埋点、收集和上报
 */
@ServiceImpl(service = IStatisticsModuleService.class, more= {
        IUserActionStatServer.class}, createMethod = CreateMethod.GET)
public class StatisticsWrapperService implements IStatisticsModuleService, IUserActionStatServer {

    // Created when the class is initialized, so getInstance returns this one object on every call.
    private  static final IStatisticsModuleService instance = new StatisticsWrapperService();
    public static IStatisticsModuleService getInstance() {
        return instance;
    }
    private StatisticsWrapperService() {

    }

    @Override
    public void reportStat(String url, String referralUrl) {
        // StatReporter sends an event only when referralUrl maps to a known stat code and url
        // passes its prefix filter.
        StatReporter.getInstance().reportStat(url, referralUrl);
    }

    @Override
    public void reportStatWithExtra(String url, String entranceId, String extra) {
        // The entrance id is passed where StatReporter expects the referral id, so it is looked up
        // in StatIdMapper the same way.
        StatReporter.getInstance().reportStatWithExtra(url, entranceId, extra);
    }

    @Override
    public ILoginStatListener getLoginStatListener() {
       // The same LoginBeaconStatManager instance serves as the login listener and as the source
       // of the caller-app name and position below.
       return LoginBeaconStatManager.getInstance();
    }

    @Override
    public IQBSmttService getSmttService() {
        return SmttServiceImpl.getInstance();
    }

    @Override
    public void injectStatScript(WebPage webPage, String pageUrl) {
        // Script injection and the pending URL both go through the same WebJsInjector instance.
        WebJsInjector.getInstance().startInjectJavaScript(webPage, pageUrl);
    }

    @Override
    public void setPendingUrl(String url) {
        WebJsInjector.getInstance().setPendingUrl(url);
    }

    @Override
    public ExtraStatReporter getExtraReporter() {
        // getExtraReporter and getStatCode both use the StatDataManager instance.
        return StatDataManager.getInstance();
    }

    @Override
    public String getCallerAppName(boolean isExit) {
        return LoginBeaconStatManager.getInstance().getCallerAppName(isExit);
    }

    @Override
    public int getCallerAppPosition(boolean isExit) {
        return LoginBeaconStatManager.getInstance().getCallerAppPosition(isExit);
    }


    @Override
    public String getStatCode(byte action) {
        // Takes a byte action, unlike StatIdMapper's string ids; the lookup belongs to
        // StatDataManager.
        return StatDataManager.getInstance().getStatCode(action);
    }

    @Override
    public void addCallback(StatCallback callback) {
        // Callback registration, uploads and request lists all go through the same
        // StatDataUploader instance.
        StatDataUploader.getInstance().addCallback(callback);
    }

    @Override
    public void upload(boolean useUploadData, boolean statExit) {
        StatDataUploader.getInstance().upload(useUploadData, statExit);
    }

    @Override
    public ArrayList<RawWupRequest> getStatRequests(boolean init, boolean statExit) {
        return StatDataUploader.getInstance().getStatRequests(init, statExit);
    }

    @Override
    public RawWupRequest buildRequest(boolean statExit) {
        // Building and sending single requests is handled by StatRequestHelper's instance.
        return StatRequestHelper.getInstance().buildRequest(statExit);
    }

    @Override
    public void sendRequest(Map<String, String> requestMap, Object extra) {
        StatRequestHelper.getInstance().sendRequest(requestMap, extra);
    }

    @Override
    public ShutdownListener getShutdownListener() {
        // Obtained from a static method of StatRequestHelper rather than from its instance.
        return StatRequestHelper.getShutdownListener();
    }

    @Override
    public String toPageUrl(String url) {
        return StatUtils.toPageUrl(url);
    }

    @Override
    public String toPageKey(String pageUrl) {
        return StatUtils.toPageKey(pageUrl);
    }

    @Override
    public void setStatusProtocolProvider(IStatusProtocolProvider statusProtocolProvider) {
        // The status protocol provider is handed to BeaconStatManager, the same manager whose
        // status stats BeaconInstallObserver flushes.
        BeaconStatManager.getInstance().setStatusProtocolProvider(statusProtocolProvider);
    }

    @Override
    public void setTaskName(String taskName) {
        // Task, user, channel and stat type and level setters all write into the StatProxy
        // instance that also answers getStatValue and getTaskName.
        StatProxy.getInstance().setTaskName(taskName);
    }

    @Override
    public String getTaskName() {
      return   StatProxy.getInstance().getTaskName();
    }

    @Override
    public void setTaskUrl(String taskUrl) {
        StatProxy.getInstance().setTaskUrl(taskUrl);
    }

    @Override
    public void setTaskId(String taskId) {
        StatProxy.getInstance().setTaskId(taskId);
    }

    @Override
    public void setUserId(String userId) {
        StatProxy.getInstance().setUserId(userId);
    }

    @Override
    public void setChannelId(String channelId) {
        StatProxy.getInstance().setChannelId(channelId);
    }

    @Override
    public void setStatType(int statType) {
        StatProxy.getInstance().setStatType(statType);
    }

    @Override
    public void setStatLevel(int statLevel) {
        StatProxy.getInstance().setStatLevel(statLevel);
    }

    @Override
    public String getStatValue(boolean userLogon,boolean isExit,boolean isCrash) {
        return StatProxy.getInstance().getStatValue(userLogon, isExit, isCrash);
    }

    @Override
    public BaseCallback getBaseCallback() {
        // getBaseCallback and getShutdownCallback return the same BrowserStatProxy instance under
        // two interfaces.
        return BrowserStatProxy.getInstance();
    }

    @Override
    public ShutdownListener getShutdownCallback() {
        return BrowserStatProxy.getInstance();
    }

    @Override
    public void addUserAction(int actionId) {
        // Action ids, key codes, crash tag and ANR stack all go to the UserActionRecorder
        // instance, which also answers getUserActions and getCrashTag.
        UserActionRecorder.getInstance().addUserAction(actionId);
    }

    @Override
    public void addKeyAction(int keyCode) {
        UserActionRecorder.getInstance().addKeyAction(keyCode);
    }

    @Override
    public String getCrashTag() {
        return UserActionRecorder.getInstance().getCrashTag();
    }

    @Override
    public void setCrashTag(String tag) {
        UserActionRecorder.getInstance().setCrashTag(tag);
    }

    @Override
    public void setAnrStack(String stack) {
        UserActionRecorder.getInstance().setAnrStack(stack);
    }

    @Override
    public String getUserActions(boolean withActions, boolean withKeys, boolean withStates) {
        return UserActionRecorder.getInstance().getUserActions(withActions, withKeys, withStates);
    }
}
