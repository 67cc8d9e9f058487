/*
 * Sends push-authorization requests over WUP to the push proxy address and handles their replies.
 * Token-feature requests for several business URLs, app push-control requests and a full app-list
 * query are all built here. Each request gets this singleton as its callback and a type (1, 2 or
 * 4) that onWUPTaskSuccess uses to route the reply. A hex data version stored under "push_dataVer"
 * is added to each outgoing request and replaced whenever a reply carries one. App ids changed
 * locally stay in "push_syncApps" until a push-control reply arrives, so the app-list reply does
 * not overwrite their codes in the meantime.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.AppPushCtlReq;
import MTT.AppPushCtlRsp;
import MTT.AppPushOnOffInfo;
import MTT.BusinessPushFeatureS;
import MTT.ClickEvent;
import MTT.GetAllPushAppReq;
import MTT.GetAllPushAppRsp;
import MTT.OpenPushEvent;
import MTT.TipsMsg;
import MTT.TokenFeatureReq;
import MTT.TokenFeatureRsp;

import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.ByteUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.UrlDataLoader;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.push.facade.AppPushListener;
import com.tencent.mtt.browser.push.facade.PushAppInfo;
import com.tencent.mtt.browser.push.facade.PushRefreshListener;
import com.tencent.mtt.browser.push.facade.TokenFeatureRequest;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.log.framework.util.StringUtils2;
import com.tencent.mtt.operation.event.EventLogger;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.settings.UserSettingManager;

import java.util.ArrayList;
import java.util.Iterator;

public class PushAppInfoManager implements IWUPRequestCallBack
{
    /**
     * Lazily created singleton; getInstance checks it once without the lock and again while
     * holding the class lock, so callers that race on first use end up with one instance.
     */
    private static PushAppInfoManager instance;
    /**
     * Notified by notifyAppPushChanged with the app id, a kind (1 for the on-switch, 2 for the
     * off-switch) and the new state.
     */
    private ArrayList<AppPushListener> appPushListeners = new ArrayList<AppPushListener>();
    /**
     * Notified through onRefresh when onGetAllPushAppRsp finds that the server's app list affects
     * the local one.
     */
    private ArrayList<PushRefreshListener> refreshListeners = new ArrayList<PushRefreshListener>();
        
    public static PushAppInfoManager getInstance(){
        if(instance == null){
            synchronized (PushAppInfoManager.class) {
                if(instance == null){
                    instance = new PushAppInfoManager();
                }
            }
        }
        return instance;
    }
    private PushAppInfoManager(){
    }

    /**
     * Builds the general feature request from the current account and device, then sends it;
     * needStat also turns on flow statistics for the request.
     */
    public void doClientTokenFeature(boolean needStat) {
        LogUtils.d("PushAppInfoManager", "doClientTokenFeature.");
        TokenFeatureRequest serverReq = buildClientTokenFeatureRequest(needStat);
        sendTokenFeature(serverReq, needStat);
    }

    private TokenFeatureRequest buildClientTokenFeatureRequest(boolean needStat) {
        PublicSettingManager2.getInstance().setBoolean("key_need_token_feature", true);
        String sid = "";
        String qq = "";
        int appid = 0;
        int cputype = 0;
        
        IAccountService accountSrv = QBContext.getInstance().getService(IAccountService.class);
        AccountInfo userInfo = accountSrv.getCurrentUserInfo();
        // With no logged-in user, sid, qq and appid keep their empty or zero defaults, but later
        // fields are still read from userInfo.
        if (userInfo != null && userInfo.isLogined()) {
            qq = userInfo.getQQorWxId();

            if(userInfo.isQQAccount()){
                appid = (int) AccountConst.QQ_FAST_LOGIN_APPID;
            } else{
                appid = 0;
            }
            sid = userInfo.A2; 
        }
        cputype = QBPluginProxy.getCpuType();
        
        // Fills a feature struct that is serialized with toByteArray and encoded by
        // UrlDataLoader.encode into the string sent as feature.
        BusinessPushFeatureS bpf = new BusinessPushFeatureS();
        bpf.type = 0;
        bpf.screenWidth = ScreenUtils.getScreenWidth();
        // The token source depends on the account type: type 2 sends access_token, any other type
        // sends getSid().
        if(userInfo.mType == 2){  // WeChat account
            bpf.token = userInfo.access_token;
        }else{
            bpf.token = userInfo.getSid();    
        }
        bpf.platform =  1;
        bpf.a2 = sid;
        bpf.appId = appid;
        bpf.accountId = qq;
        bpf.qbId = userInfo.qbId;
        bpf.cpuType = cputype;
        bpf.screenHeight = ScreenUtils.getScreenHeight();
        
        bpf.flag = 0;
        // accountType follows the same split: 1 for mType 2, otherwise 0.
        if(userInfo.mType == 2){  // WeChat account
            bpf.accountType = 1;
        }else{
            bpf.accountType = 0;    
        }
        TokenFeatureRequest serverReq = new TokenFeatureRequest();
        serverReq.url = "qb://mtt.com/mb/comm";
        
        String pOut = UrlDataLoader.encode(bpf.toByteArray(), 0);

        serverReq.feature = pOut;

        // uid is set only for a logged-in user; otherwise it keeps the default of
        // TokenFeatureRequest.
        if (userInfo != null && userInfo.isLogined()) {
            serverReq.uid = userInfo.getQQorWxId();
        }

        return serverReq;
    }
    
    /**
     * Always sent with statistics on; the feature is the device guid in hex followed by
     * "|mtt.notify".
     */
    public void doWeatherTokenFeature(){
        TokenFeatureRequest serverReq = buildWeatherTokenFeatureRequest();
        sendTokenFeature(serverReq, true);
    }
    
    private TokenFeatureRequest buildWeatherTokenFeatureRequest() {
        PublicSettingManager2.getInstance().setBoolean("key_need_weather_token_feature", true);
        TokenFeatureRequest serverReq = new TokenFeatureRequest();
        serverReq.url = "qb://mtt.com/mb/223/";
        serverReq.feature = GuidManager.getInstance().getGuidHex() + "|mtt.notify";
        return serverReq;
    }
    
    public void doPointTokenFeature(){
        TokenFeatureRequest serverReq = buildPointTokenFeatureRequest();
        sendTokenFeature(serverReq, true);
    }
    
    /**
     * A logged-out user sends the literal feature "unlogin" and no uid; a logged-in user sends
     * qbId as the feature plus the account id as uid.
     */
    private TokenFeatureRequest buildPointTokenFeatureRequest(){
        PublicSettingManager2.getInstance().setBoolean("key_need_point_token_feature", true);
        IAccountService accountSrv = QBContext.getInstance().getService(IAccountService.class);
        AccountInfo userInfo = accountSrv.getCurrentUserInfo();
        TokenFeatureRequest serverReq = new TokenFeatureRequest();
        serverReq.url = "qb://mtt.com/mb/224/";
        
        if (!userInfo.isLogined()) {
            serverReq.feature = "unlogin";
        }else{  
            serverReq.feature = userInfo.qbId;
            serverReq.uid = userInfo.getQQorWxId();
        }
        return serverReq;
    }

    public void doXfTokenFeature() {
        TokenFeatureRequest serverReq = buildHotwordsTokenFeatureRequest();
        serverReq.url = "xf://mtt.com";
        serverReq.businessId = 170906;
        sendTokenFeature(serverReq, true);
    }

    /**
     * Unlike the other builders, this one sets no pending flag; the hotwords flag in
     * UserSettingManager is only cleared in handleTokenFeatureRsp.
     */
    private  TokenFeatureRequest buildHotwordsTokenFeatureRequest() {
        TokenFeatureRequest serverReq = new TokenFeatureRequest();
        serverReq.url = "qb://mtt.com/mb/231/";
        serverReq.feature = "type=2|value=0|mtt.notify";
        return serverReq;
    }

    /**
     * Type 1 makes onWUPTaskSuccess hand the reply to onTokenFeatureRsp on a background thread.
     * Binding serverReq lets the reply and failure handlers reach its callback.
     */
    public void sendTokenFeature(TokenFeatureRequest serverReq, boolean needStat) {
        LogUtils.d("PushAppInfoManager", "--- doTokenFeature request---" + serverReq.url);
        RawWupRequest wupReq = new RawWupRequest("appinfo", "doTokenFeature");
        TokenFeatureReq pushTokenReq = buildTokenFeatureReq(serverReq);
        wupReq.put("req", pushTokenReq);
        wupReq.setRequestCallBack(this);
        wupReq.setType((byte) 1);
        wupReq.setUrl(PushUtils.getWupPushProxyAddress());
        wupReq.setBindObject(serverReq);
        wupReq.setPriority(Task.Priority.LOW);

        // Flow statistics and the request name "B8" are set only when needStat is true; otherwise
        // the request keeps its defaults.
        if (true == needStat) {
            wupReq.setNeedStatFlow(true);
            wupReq.setRequestName("B8");
        }

        WUPTaskProxy.send(wupReq);
    }

    /**
     * Copies the caller's fields and adds the guid bytes, QUA, default flag 0, source and stored
     * data version. With nothing stored under "push_dataVer", dataVer is sent as null.
     */
    private TokenFeatureReq buildTokenFeatureReq(TokenFeatureRequest serverReq) {
        TokenFeatureReq pushTokenReq = new TokenFeatureReq();
        pushTokenReq.guid = GuidManager.getInstance().getGuidBytes();
        pushTokenReq.feature = serverReq.feature;
        pushTokenReq.uid = serverReq.uid;
        pushTokenReq.businessId = serverReq.businessId;
        pushTokenReq.url = serverReq.url;
        pushTokenReq.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();
        pushTokenReq.defaultFlag = getDefaultFlag();
        pushTokenReq.source = getPushSource();
        String verStr = MultiProcessSettingManager.getInstance().getString("push_dataVer", null);
        // The version is kept as a hex string and turned back into bytes here; reply handlers
        // store it with byteToHexString, so the two form a round trip.
        pushTokenReq.dataVer = (verStr == null ? null : ByteUtils.hexStringToByte(verStr));
        
        LogUtils.d("PushAppInfoManager", "PushTokenReq guid:" + ByteUtils.byteToHexString(pushTokenReq.guid));
        LogUtils.d("PushAppInfoManager", "PushTokenReq sFeature:" + pushTokenReq.feature);
        LogUtils.d("PushAppInfoManager", "PushTokenReq sUid:" + pushTokenReq.uid);
        LogUtils.d("PushAppInfoManager", "PushTokenReq sUrl:" + pushTokenReq.url);
        LogUtils.d("PushAppInfoManager", "PushTokenReq sQua:" + pushTokenReq.qua);
        return pushTokenReq;
    }
    
    /**
     * Constant 0, used as defaultFlag in both token-feature and push-control requests.
     */
    private final byte getDefaultFlag() {
        return 0;
    }

    /**
     * Runs on a background thread. Stores any new data version, then lets handleTokenFeatureRsp
     * process the known urls. Only replies with an unknown url go on to the authorize tips, the
     * request's callback and a reconnect on rtnCode 1. For example, a weather reply is handled
     * there, so a callback set on that request is never called. A null response does nothing.
     */
    void onTokenFeatureRsp(WUPRequestBase request, WUPResponseBase resNew) {
        LogUtils.d("PushAppInfoManager", "doTokenFeatureRsp...");
        if (resNew != null) {
            TokenFeatureRsp rspNew = (TokenFeatureRsp) resNew.get("rsp");
            if (rspNew == null) {
                LogUtils.d("PushAppInfoManager", "TokenFeatureRsp null");
            } else {
                LogUtils.d("PushAppInfoManager", "TokenFeatureRsp:" + rspNew.toString());
                
                // Saved before any further handling, so the next request built carries this
                // version.
                if(rspNew.dataVer!=null){
                    MultiProcessSettingManager.getInstance().setString("push_dataVer", ByteUtils.byteToHexString(rspNew.dataVer));
                }

                boolean bHandled = handleTokenFeatureRsp(rspNew);
                if (!bHandled) {
                    // The bound object is the TokenFeatureRequest set in sendTokenFeature.
                    TokenFeatureRequest curRequest = (TokenFeatureRequest) request.getBindObject();
                    if (curRequest == null) {
                        LogUtils.d("PushAppInfoManager", "PushTokenReq gone!");
                    } else {
                        TaskRunner.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.startTiming("getClientTokenFeature updateAuthorizeInfo");
                                LogUtils.printCostTime("MultiWUPRequestTimeCost", "getClientTokenFeature updateAuthorizeInfo", "updateAuthorizeInfo");
                            }
                        });
                    
                        // The tips are shown before the caller's callback runs.
                        showAuthorizeTips(rspNew);

                        if (curRequest.callback != null) {
                            curRequest.callback.onResult(rspNew);
                        }

                        if (rspNew.rtnCode == 1) {
                            PushServiceManager.getInstance().reconnect();
                        }
                    }
                }
            }
        }
    }

    private boolean handleTokenFeatureRsp(TokenFeatureRsp rspNew) {
        boolean bHandled = true;

        if ("qb://mtt.com/mb/comm".equals(rspNew.url)) {
            PublicSettingManager2.getInstance().setBoolean("key_need_token_feature", false);
        } else if ("qb://mtt.com/mb/223/".equals(rspNew.url)) {
            PublicSettingManager2.getInstance().setBoolean("key_need_weather_token_feature", false);
            // 223 is the only url that both clears its flag on any code and reconnects on code 1.
            if (rspNew.rtnCode == 1) {
                LogUtils.d("PushAppInfoManager", "received weather tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        } else if ("qb://mtt.com/mb/231/".equals(rspNew.url)) {
            if (rspNew.rtnCode == 1) {
                UserSettingManager.getInstance().setBoolean("key_need_hotwords_token_feature", false);
                LogUtils.d("PushAppInfoManager", "received hotwords tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        }else if ("qb://mtt.com/mb/225/".equals(rspNew.url)) {
            if (rspNew.rtnCode == 1) {
                UserSettingManager.getInstance().setBoolean("key_need_constellation_service_token_feature", false);
                LogUtils.d("PushAppInfoManager", "received Constellation tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        }else if("qb://mtt.com/mb/233/".equals(rspNew.url)){
            if (rspNew.rtnCode == 1) {
                UserSettingManager.getInstance().setBoolean("key_need_calendar_service_token_feature", false);
                LogUtils.d("PushAppInfoManager", "received Calendar tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        }else if("qb://mtt.com/mb/226/".equals(rspNew.url)){
            if (rspNew.rtnCode == 1) {
                UserSettingManager.getInstance().setBoolean("key_need_float_window_notify_token_feature", false);
                LogUtils.d("PushAppInfoManager", "received float_window_notify tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        }
        else if ("qb://mtt.com/mb/224/".equals(rspNew.url)) {
            PublicSettingManager2.getInstance().setBoolean("key_need_point_token_feature", false);
        }else if("qb://mtt.com/mb/271/".equals(rspNew.url)){
            LogUtils.d("PushAppInfoManager", "Frequent_Visit_Recomm rsp.iRtnCode:"+rspNew.rtnCode);
            if (rspNew.rtnCode == 1) {
                UserSettingManager.getInstance().setBoolean("key_need_frequent_visit_recomm_token_feature", false);
                LogUtils.d("PushAppInfoManager", "received Frequent_Visit_Recomm tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        }else if("qb://mtt.com/mb/270/".equals(rspNew.url)){
            LogUtils.d("PushAppInfoManager", "Frequent_Visit_Default rsp.iRtnCode:"+rspNew.rtnCode);
            if (rspNew.rtnCode == 1) {
                UserSettingManager.getInstance().setBoolean("key_need_frequent_visit_default_token_feature", false);
                LogUtils.d("PushAppInfoManager", "received Frequent_Visit_Default tokenfeaturersp, rtncode equals 1, do heatbeat immediately");
                PushServiceManager.getInstance().reconnect();
            }
        }else if ("qb://mtt.com/mb/336/RN".equals(rspNew.url)) {
            PublicSettingManager2.getInstance().setBoolean("key_need_react_push_token_feature", false);
            LogUtils.d("PushAppInfoManager", "do RN_TOKEN_FEATURE_URL: sucess" + rspNew.rtnCode);
        } else {
            // Unknown urls return false so onTokenFeatureRsp continues with tips and the callback.
            bHandled = false;
        }

        return bHandled;
    }

    private void showAuthorizeTips(TokenFeatureRsp rspNew) {
        // Masking with 0xFF turns the signed byte into 0..255. For example, (byte)0x81 is -127,
        // and -127 & 0xFF is 0x81, whose high bit is set. Tips are shown only when bit 0x80 is set
        // and authorizeInfo is not empty.
        int ucOnOff = (rspNew.onOff & 0xFF);
        if ((ucOnOff & 0x80)==0) {
            LogUtils.d("PushAppInfoManager", "onoff:" + Integer.toHexString(ucOnOff));
            return;
        }

        if (StringUtils.isEmpty(rspNew.authorizeInfo)) {
            LogUtils.d("PushAppInfoManager", "No authorize info");
            return;
        }
        
        TipsMsg msg = new TipsMsg();
        msg.title = rspNew.title;
        msg.content = rspNew.authorizeInfo;
        
        // The event carries the unmasked onOff byte and the authorize flag. It is serialized into
        // a click event of kind 7 attached to the message sent for rspNew.appId.
        OpenPushEvent openpush = new OpenPushEvent(rspNew.appId, rspNew.onOff, rspNew.authorizeFlag, null);
        
        ClickEvent event = new ClickEvent(7, openpush.toByteArray(), null);
        msg.clickEvent = event;
        PushUiManager.getInstance().sendShowMessage(rspNew.appId, 0, 0L, msg);

    }

    /**
     * Defaults to true until a successful getAllPushApp reply sets it to false in
     * onWUPTaskSuccess.
     */
    public boolean isNeedSync() {
        return MultiProcessSettingManager.getInstance().getBoolean("push_needSync", true);
    }

    /**
     * Builds the request without sending it, so the caller sends it. Type 4 routes the reply to
     * onGetAllPushAppRsp.
     */
    public RawWupRequest buildGetAllPushAppRequest() {
        RawWupRequest reqAll = new RawWupRequest("appinfo", "getAllPushApp");
        GetAllPushAppReq reqIn = buildGetAllPushAppReq();
        reqAll.put("req", reqIn);
        reqAll.setType((byte) 4);
        reqAll.setUrl(PushUtils.getWupPushProxyAddress());
        reqAll.setRequestCallBack(this);
        return reqAll;
    }

    private GetAllPushAppReq buildGetAllPushAppReq() {
        GetAllPushAppReq reqIn = new GetAllPushAppReq();
        reqIn.guid = GuidManager.getInstance().getGuidBytes();
        reqIn.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();

        String verStr = MultiProcessSettingManager.getInstance().getString("push_dataVer", null);
        reqIn.dataVer = (verStr == null ? null : ByteUtils.hexStringToByte(verStr));
        reqIn.source = getPushSource();

        LogUtils.d("PushAppInfoManager", "GetPushAppReq sUid:" + reqIn.qua);
        return reqIn;
    }
    
    /**
     * Constant source tag added to token-feature, app-list and push-control requests.
     */
    public static String getPushSource(){
        return "XFAN";
    }

    /**
     * Appends each element's toString followed by split, then drops the last character. For
     * example, [3, 7] with "," becomes "3,7," and then "3,7". This matches only a one-character
     * separator. An empty array gives "".
     */
    private static String joinArray(Object[] objList, String split) {
        StringBuffer sb = new StringBuffer();
        for (Object o : objList) {
            sb.append(o.toString() + split);
        }
        return StringUtils2.isEmpty(sb.toString()) ? sb.toString() : sb.toString().substring(0, sb.toString().length() - 1);
    }

    /**
     * Returns early on a null response, return code, rsp, app list or local list. The data version
     * is still stored when only the app list is missing. Local apps are pruned to those the server
     * lists or isSupportedId accepts. Server codes are then copied onto local apps that are not
     * awaiting a push-control reply. Finally the list is saved and refresh listeners are notified.
     */
    public void onGetAllPushAppRsp(WUPResponseBase res) {
        if (res == null || res.getReturnCode() == null) {
            return;
        }

        GetAllPushAppRsp rsp = (GetAllPushAppRsp) res.get("rsp");
        if (rsp == null) {
            return;
        }

        if(rsp.dataVer!=null){
            MultiProcessSettingManager.getInstance().setString("push_dataVer", ByteUtils.byteToHexString(rsp.dataVer));
        }
        
        ArrayList<AppPushOnOffInfo> serverApps = rsp.apps;
        if (serverApps == null) {
            return;
        }

        EventLogger.recordEventLegacy("PushTips", "APP授权查询", "收到服务器app授权列表", joinArray(serverApps.toArray(), ","), "pushdev", 2);

        ArrayList<PushAppInfo> localApps = PushAuthorizeAppCache.getInstance().getAppList();
        if (localApps == null) {
            return;
        }

        EventLogger.recordEventLegacy("PushTips", "APP授权查询", "查询本地app授权列表", joinArray(localApps.toArray(), ","), "pushdev", 2);

        Iterator<PushAppInfo> iter = localApps.iterator();
        while (iter.hasNext()) {
            PushAppInfo localApp = iter.next();
            // Null entries are kept, and ids accepted by isSupportedId stay even when the server
            // omits them.
            if (localApp != null && PushAuthorizeAppCache.isSupportedId(localApp.appId) == false) {
                if (containsApp(localApp, serverApps) == false) {
                    iter.remove();
                }
            }
        }

        ArrayList<Integer> syncApps = StringUtils.parseInts(MultiProcessSettingManager.getInstance().getString("push_syncApps", null));
        PushAppInfo localApp;
        boolean isDifferent = false;
        // A server app with no local entry only marks a difference; it is not added. A local app
        // listed in push_syncApps keeps its code and offCode, so a local change is not overwritten
        // before its push-control reply arrives. For example, with local {5, 9}, server {5} and
        // nothing pending, 9 is dropped (if unsupported), 5 takes the server codes, and listeners
        // are notified.
        for (AppPushOnOffInfo serverApp : serverApps) {
            localApp = findAppById(localApps, serverApp.appId);
            if (localApp == null) {
                isDifferent = true;
            } else if (syncApps.contains(localApp.appId) == false) {
                localApp.code = serverApp.code;
                localApp.offCode = serverApp.offCode;
                isDifferent = true;
            }
        }

        // Saved even when nothing changed.
        PushAuthorizeAppCache.getInstance().saveList(localApps);

        if (isDifferent && refreshListeners.size() > 0) {
            // Iterating a copy means listeners added or removed during onRefresh do not affect
            // this loop.
            ArrayList<PushRefreshListener> list = new ArrayList<PushRefreshListener>(refreshListeners);
            Iterator<PushRefreshListener> iter1 = list.iterator();
            while (iter1.hasNext()) {
                PushRefreshListener listener = iter1.next();
                listener.onRefresh();
            }
        }
    }

    /**
     * Linear scan that matches on appId and skips null server entries.
     */
    private static boolean containsApp(PushAppInfo localApp, ArrayList<AppPushOnOffInfo> serverApps) {
        for (int i = 0; i < serverApps.size(); i++) {
            AppPushOnOffInfo serverApp = serverApps.get(i);
            if (serverApp != null && serverApp.appId == localApp.appId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the first non-null local entry with that id, or null when there is none.
     */
    private static final PushAppInfo findAppById(ArrayList<PushAppInfo> localApps, int appid) {
        Iterator<PushAppInfo> iter1 = localApps.iterator();
        PushAppInfo localApp;
        while (iter1.hasNext()) {
            localApp =  iter1.next();
            if (localApp != null && localApp.appId == appid) {
                return localApp;
            }
        }

        return null;
    }

    /**
     * Sends without flow statistics.
     */
    private void sendAppPushCtl(int appid, int iItem, byte flag, byte flagoff) {
        sendAppPushCtlEx(appid, iItem, flag, flagoff, false);
    }

    private void sendAppPushCtlEx(int appid, int iItem, byte flag, byte flagoff, boolean needStat) {
        LogUtils.d("PushAppInfoManager", "--- doAppPushCtl request new version---");
        RawWupRequest  wupReq = buildAppPushCtlRequest(appid, iItem, flag, flagoff, needStat);

        WUPTaskProxy.send(wupReq);
    }

    /**
     * Type 2 routes the reply to onAppPushCtlRsp. The app id is bound as an Integer so that reply
     * can remove it from push_syncApps. The request name "B6" is set only when statistics are on.
     */
    private RawWupRequest buildAppPushCtlRequest(int appid, int iItem, byte flag, byte flagoff, boolean needStat) {
        LogUtils.d("PushAppInfoManager", "--- doAppPushCtl request new version---");
        RawWupRequest wupReq = new RawWupRequest("appinfo", "doAppPushCtlEx");
        wupReq.setRequestCallBack(this);
        wupReq.setType((byte) 2);

        AppPushCtlReq pushCtlReq = buildAppPushCtlReq(appid, iItem, flag, flagoff);
        wupReq.put("req", pushCtlReq);
        
        String url = PushUtils.getWupPushProxyAddress();
        LogUtils.d("PushAppInfoManager", "wupPush " + url);
        wupReq.setUrl(url);
        wupReq.setBindObject(appid);
        wupReq.setNeedStatFlow(needStat);
        if (true == needStat) {
            wupReq.setRequestName("B6");
        }
        return wupReq;
    }

    private AppPushCtlReq buildAppPushCtlReq(int appid, int iItem, byte flag, byte flagoff) {
        AppPushCtlReq pushCtlReq = new AppPushCtlReq();
        // The guid is sent in hex here, while the token-feature and app-list requests send guid
        // bytes.
        pushCtlReq.guid = GuidManager.getInstance().getGuidHex();
        pushCtlReq.appId = appid;
        pushCtlReq.item = iItem;
        pushCtlReq.flag = flag;
        pushCtlReq.offFlag = flagoff;
        pushCtlReq.qua = QBContext.getInstance().getService(IConfigService.class).getQUA();

        String verStr = MultiProcessSettingManager.getInstance().getString("push_dataVer", null);
        pushCtlReq.dataVer = (verStr == null ? null : ByteUtils.hexStringToByte(verStr));
        pushCtlReq.defaultFlag = getDefaultFlag();
        pushCtlReq.source = getPushSource();

        LogUtils.d("PushAppInfoManager", pushCtlReq.toString());

        return pushCtlReq;
    }

    /**
     * On a reply with a body, this stores the data version and then removes the bound app id from
     * the pending list. A null rsp returns before removal, so the id stays pending. onWUPTaskFail
     * does not touch the list either.
     */
    void onAppPushCtlRsp(WUPRequestBase request, WUPResponseBase resNew) {
        LogUtils.d("PushAppInfoManager", "onAppPushCtrlRsp");
        if (resNew != null) {
            AppPushCtlRsp rsp = (AppPushCtlRsp) resNew.get("rsp");
            if(rsp==null){
                return;
            }

            if(rsp.dataVer!=null){
                MultiProcessSettingManager.getInstance().setString("push_dataVer", ByteUtils.byteToHexString(rsp.dataVer));
            }
            
            Integer appid = (Integer) request.getBindObject();
            if(appid!=null){
                LogUtils.d("PushAppInfoManager", "onAppPushCtrlRsp appID: " + appid);
                removeSyncedApp(appid);
            }
        }
    }
    
    /**
     * Saves the app and syncs with set flag 3; the stored code is the passed code.
     */
    public void enableAppPush(int appid, String appname, byte code, byte offCode) {
        PushAppInfo app = new PushAppInfo(appid, appname, code, offCode);
        PushAuthorizeAppCache.getInstance().saveApp(app);

        syncAppPushLocal(app, (byte) 3, false);
        // The statistic key is the prefix plus the id, for example "N228_42" for app 42.
        StatManager.getInstance().addStat("N228_" + appid);
    }

    /**
     * An existing entry keeps only the code bits also set in both arguments, and takes offCode as
     * given. For example, cached 0x07 with code 0x03 and offCode 0x01 gives 0x07 & 0x01 = 0x01. A
     * new entry starts with code & offCode. The entry is then synced with setflag 1.
     */
    public void disableAppPush(int appid, String appname, byte code, byte offCode) {
        PushAppInfo app = PushAuthorizeAppCache.getInstance().getApp(appid);
        if (app != null) {
            app.code &= (code & offCode);
            app.offCode = offCode;
        } else {
            app = new PushAppInfo(appid, appname, (code & offCode), offCode);
        }

        PushAuthorizeAppCache.getInstance().saveApp(app);

        syncAppPushLocal(app, (byte) 1, false);
        StatManager.getInstance().addStat("N229_" + appid);
    }
    
    /**
     * Ids 14054 and 100 to 999 inclusive are ignored. Other ids are deleted from the cache and
     * sent with item 2: flag 1 when checked, 2 otherwise, and offFlag 0. They are not added to
     * push_syncApps.
     */
    public void updateAppPushState(int appid, boolean isChecked){
    	if (appid == 14054 || (appid >= 100 && appid <= 999)){
    		return;
    	}
    	PushAuthorizeAppCache.getInstance().deleteApp(appid);
    	sendAppPushCtl(appid, 2, (isChecked ? (byte) 1 : (byte) 2), (byte)0);
    }

    /**
     * Both notifications can fire for one app: kind 1 with isOnChecked when the on-state changed,
     * and kind 2 with isEnabled when the off-state changed.
     */
    private void syncAppPushStatus(PushAppInfo appinfo) {
        if (appinfo.isOnChanged()) {
            int appid = appinfo.appId;
            boolean switchOn = appinfo.isOnChecked();
            notifyAppPushChanged(appid, 1, switchOn);
        }

        if (appinfo.isOffChanged()) {
            int appid = appinfo.appId;
            boolean switchOff = appinfo.isEnabled();
            notifyAppPushChanged(appid, 2, switchOff);
        }
    }

    /**
     * Iterates the live list, unlike the refresh notification, which iterates a copy.
     */
    private void notifyAppPushChanged(int appid, int when, boolean isEnabled) {
        Iterator<AppPushListener> iter = appPushListeners.iterator();
        while (iter.hasNext()) {
            AppPushListener listener = iter.next();
            listener.onAppPushChanged(appid, when, isEnabled);
        }
    }

    /**
     * Sends the setting with setflag 0 first, then notifies the app push listeners.
     */
    public void updateAppPush(PushAppInfo app) {
        pushAppSetting(app);
        syncAppPushStatus(app);
    }

    public void pushAppSetting(PushAppInfo app) {
        syncAppPushLocal(app, (byte) 0, false);
    }

    /**
     * The id is recorded as pending before the request is sent, so any app-list reply handled
     * before the push-control reply leaves this app's codes alone. The request uses item 3, with
     * app.code narrowed to a byte as offFlag.
     */
    private void syncAppPushLocal(PushAppInfo app, byte setflag, boolean needStat) {
        Integer appid = app.appId;
        ArrayList<Integer> syncApps = StringUtils.parseInts(MultiProcessSettingManager.getInstance().getString("push_syncApps", null));
        if (syncApps.contains(appid) == false) {
            syncApps.add(appid);
            MultiProcessSettingManager.getInstance().setString("push_syncApps", StringUtils.intsToString(syncApps));
        }

        sendAppPushCtlEx(app.appId, 3, setflag, (byte) app.code, needStat);
    }

    /**
     * Because appid is an Integer, ArrayList.remove(Object) removes by value rather than by index.
     * The setting is rewritten only when an entry was actually removed.
     */
    void removeSyncedApp(Integer appid) {
        ArrayList<Integer> syncApps = StringUtils.parseInts(MultiProcessSettingManager.getInstance().getString("push_syncApps", null));
        if (syncApps.remove(appid) == true) {
            MultiProcessSettingManager.getInstance().setString("push_syncApps", StringUtils.intsToString(syncApps));
        }
    }

    @Override
    public void onWUPTaskSuccess(final WUPRequestBase request, final WUPResponseBase response) {        
        // Type 2 replies are handled on the callback thread; types 1 and 4 are posted to
        // background tasks, and other types are ignored.
        switch (request.getType()) {
        case 2:
            onAppPushCtlRsp(request, response);
            break;
        case 1: {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    LogUtils.startTiming("getClientTokenFeature onTokenFeatureRsp");
                    onTokenFeatureRsp(request, response);
                    LogUtils.printCostTime("MultiWUPRequestTimeCost", "getClientTokenFeature onTokenFeatureRsp", "onTokenFeatureRsp");
                }
            });
        }
                break;
        case 4:
            LogUtils.d("GET_ALL_PUSH_APP","WUP_TASK_TYPE_GET_ALL_PUSH_APP*************************");
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    onGetAllPushAppRsp(response);
                }
            });
            // Cleared right after posting, before the reply is parsed, so it stays false even if
            // the reply later turns out to have no usable list.
            MultiProcessSettingManager.getInstance().setBoolean("push_needSync", false);
            break;
        default:
            break;
        }
    }

    /**
     * Only token-feature requests notify their callback, passing null. Failed push-control and
     * app-list requests are only logged, so push_syncApps keeps the id and push_needSync stays
     * true.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        LogUtils.d("PushAppInfoManager", request.getFuncName() + " failed");

        if (request.getBindObject() instanceof TokenFeatureRequest) {
            TokenFeatureRequest curRequest = (TokenFeatureRequest) request.getBindObject();
            if (curRequest == null) {
            	LogUtils.d("PushAppInfoManager", "onWUPTaskFail PushTokenReq gone!");
            } else {
            	if (curRequest.callback != null) {
            		curRequest.callback.onResult(null);
                }
            }
        }
    }
}
