/*
 * Tracks, per page host, which game page wants to hear about browser account changes, and reacts
 * to login events from the account service. registerListener stores a ListenerInfo under the host
 * of the page URL, replacing any earlier entry for that host; addListener and removeListeners
 * later swap or drop its callback. On onLoginSuccess, a pruned copy of the map is walked. For apps
 * with no task in LoginTaskRegistry, a logged-out account is reported to the page as
 * "OnUserLogout". A logged-in account whose QQ or WeChat id differs from the stored game auth
 * record starts a new LoginTask, and a successful result is passed on to the page. Before any
 * delivery, the host in the listener's current callback id must still equal the registered host.
 */
package com.tencent.mtt.browser.openplatform.account;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.openplatform.model.GameAccountRecord;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.result.ErrorResult;
import com.tencent.mtt.browser.openplatform.stat.PayStatManager;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UserSwitchManager implements AccountUIListener {

    private static UserSwitchManager instance = null;
    /**
     * Keyed by page host; every access goes through a block synchronized on this map.
     */
    private HashMap<String, ListenerInfo> listenerMap = new HashMap<String, ListenerInfo>();

    /**
     * host repeats the map key so notifyJsCallback can compare against it; callbackId is the name
     * handed to onUserSwitch.
     */
    public static class ListenerInfo{
        String url;
        String host;
        String callbackId;
        OpenPlatformTypes.GameLaunchConfig loginParams;
        UserSwitchListener callback;
    }

    public static UserSwitchManager getInstance() {
        if (instance == null) {
            instance = new UserSwitchManager();
            
        }

        return instance;
    }

    /**
     * Building the manager subscribes it to account UI events, so onLoginSuccess fires only once
     * getInstance or this constructor has run.
     */
    public UserSwitchManager(){
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        accountService.addUIListener(this);
    }

    public interface UserSwitchListener{
        /**
         * The returned id is read as a URL, and its host identifies the page the listener
         * currently shows.
         */
        public String getCallbackId();
        public void onUserSwitch(LoginResult loginData, String callbackName );
        public void registerUserSwitchListener();
    }

    /** The listener takes over the registrations made for the host of its current page. */
    public void addListener(UserSwitchListener listener) {
        String host = listener == null ? null : UrlUtils.getHost(listener.getCallbackId());
        if (TextUtils.isEmpty(host)) {
            return;
        }
        synchronized (listenerMap) {
            ListenerInfo info = listenerMap.get(host);
            // Only a host that already has a registration is updated; otherwise the listener is
            // not stored.
            if (info != null) {
                info.callback = listener;
            }
        }
    }

    /**
     * Drops every registration, so no page hears of later account changes until it registers
     * again.
     */
    public void clearListeners() {
        synchronized (listenerMap) {
            listenerMap.clear();
        }
    }

    /**
     * Silently returns on an empty URL, a URL without a host, unparsable extraInfo, a config
     * without appId, or an empty callBackId.
     */
    public void registerListener(Activity activity , String callerProcessName, String appId, String appSignature, String appName, String url,  String callBackId, UserSwitchListener listener, String extraInfo, int launchFlags){
        //按url的host登记用户切换监听
        if (TextUtils.isEmpty(url)) {
            return;
        }

        String host = UrlUtils.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return;
        }

        JSONObject param =  JsonUtils.parse(extraInfo);
        if (param == null) {
            return;
        }

        OpenPlatformTypes.GameLaunchConfig loginParams = new OpenPlatformTypes.GameLaunchConfig(param);
        loginParams.configVersion = PayStatManager.getInstance().getFrom();
        loginParams.launchParams = PayStatManager.getInstance().getChannel();
        loginParams.launchFlags = launchFlags;
        loginParams.showLoginPrompt = false;
        
        if(TextUtils.isEmpty(loginParams.appId) || TextUtils.isEmpty(callBackId)){
            LogUtils.d("OpenPlatformOnUserSwitchHelper","APPID IS NULL");
            return;
        }

        // The new entry replaces any previous one for the same host, so each host holds at most
        // one callback.
        ListenerInfo listInfo = new ListenerInfo() ;
            listInfo.url = url;
            listInfo.host = host;
            listInfo.loginParams = loginParams;
            listInfo.callback = listener;
            listInfo.callbackId = callBackId;
            synchronized (listenerMap) {
                LogUtils.d("OpenPlatformOnUserSwitchHelper" ,"put info: host " + listInfo.host + " callBackId:" + callBackId);
                listenerMap.put(host, listInfo);
            }
    }

    @Override
    public void onLoginSuccess() {
        try {
            //获取登录信息
            IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
            AccountInfo accountInfo = accountService.getCurrentUserInfo();

            // Works on a copy, so the loop below runs without holding the map lock while it
            // creates LoginTask callbacks.
            HashMap<String, ListenerInfo> map = getActiveListeners();
            if (map == null || map.size() <= 0) {
                //没有监听url，不需要登录游戏中心，不回调JS
                LogUtils.d("OpenPlatformOnUserSwitchHelper" ,"listenerMap size is null");
                return;
            }
            Iterator<Map.Entry<String, ListenerInfo>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ListenerInfo> entry = it.next();

                ListenerInfo info = entry.getValue();
                if (info == null || info.callback == null || info.loginParams == null) {
                    LogUtils.d("OpenPlatformOnUserSwitchHelper" ,"listenerInfo isnull");
                    continue;
                }

                //登录游戏中心
                LoginTask  task = LoginTaskRegistry.getInstance().getTask(info.loginParams.appId);
                LogUtils.d("OpenPlatformOnUserSwitchHelper","task is null?: " + task);
                if (task == null) {
                    // A logged-out state is reported as SUCCESS with "OnUserLogout", and no login
                    // is attempted.
                    if (!accountInfo.isLogined()){
                        //登出，回调JS
                        LoginResult result = new ErrorResult(AccountErrorCode.SUCCESS,"OnUserLogout");
                        //这里回调登出时，只回调JS刷新，告知用户登出了
                        notifyJsCallback(info.callback, info, result);
                        continue;
                    }else{
                        LogUtils.d("OpenPlatformOnUserSwitchHelper","accountInfo is login");
                        //判断帐号有没有变
                        GameAccountRecord ret = OpenPlatformAccountManager.getInstance().getGameAuthInfo(info.loginParams.appId);
                        LogUtils.d("OpenPlatformOnUserSwitchHelper","auth info is not same: " + (ret == null? "" : ret.qqOrWxId) + " current" +  accountInfo.getQQorWxId());
                        // A missing record, or an id that differs when case is ignored, counts as
                        // an account switch; a matching id means nothing is sent.
                        if (ret == null || !StringUtils.isStringEqualsIgnoreCase(ret.qqOrWxId,accountInfo.getQQorWxId())){
                            //帐号变了，重新登录游戏中心
                            LogUtils.d("OpenPlatformOnUserSwitchHelper","loginGameCenter is start");
                            ValueCallback<LoginResult> callback = new ValueCallback<LoginResult>(){
                                public void onReceiveValue(LoginResult value) {
                                    //获取应用服务器的登录结果
                                    handleLoginResult(value);
                                }

                                public void handleLoginResult(LoginResult loginResult) {
                                    try{
                                        LogUtils.d("OpenPlatformOnUserSwitchHelper","onReceiveValue loginResult:" + loginResult.code + " qbopenid:" + loginResult.qbOpenId);
                                        // Failed logins and results without qbOpenId are not
                                        // passed on, so the page hears only of a usable new
                                        // identity.
                                        if (loginResult.code != AccountErrorCode.SUCCESS || TextUtils.isEmpty(loginResult.qbOpenId)) {
                                            return;
                                        }

                                        //调用游戏的JS回调函数，告诉游戏OPENID了
                                        notifyJsCallback(info.callback, info, loginResult);
                                    }catch (Throwable e){
                                        e.printStackTrace();
                                    }
                                }
                            };

                            // Started without an Activity, using the entry's stored config.
                            LoginTask task1 = new LoginTask(null, callback);
                            task1.start(info.loginParams);
                            continue;
                        }
                    }
                }

            }
        }catch (Throwable e){
            // Any exception from the account service or a listener is printed and stops processing
            // of the remaining entries.
            e.printStackTrace();
        }

    }

    // 清理失效的监听，返回当前有效监听的副本
    public HashMap<String, ListenerInfo> getActiveListeners(){
        HashMap<String, ListenerInfo> currentListeners = new HashMap<String, ListenerInfo>();
        synchronized (listenerMap) {
            Iterator<Map.Entry<String, ListenerInfo>> it = listenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ListenerInfo> entry = it.next();
                String key = entry.getKey();
                ListenerInfo info = entry.getValue();
                if (info.callback == null) {
                    it.remove();
                } else {
                    //判断当前页面的host是否仍是注册时的host
                    String host = UrlUtils.getHost(info.callback.getCallbackId());

                    LogUtils.d("OpenPlatformOnUserSwitchHelper" ,"now host" + host);
                    // For example, an entry registered under host A whose page now reports host B,
                    // or no host, is removed. The comparison ignores case.
                    if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(key)) {
                        continue;
                    } else {
                        it.remove();
                    }
                }
            }
            // The copy is taken while the lock is still held.
            currentListeners.putAll(listenerMap);
        }
        return currentListeners;
    }

    //回调游戏JS
    public void notifyJsCallback(UserSwitchListener listener, ListenerInfo info, LoginResult result){
        if (listener != null && info != null) {
            //判断当前页面的host是否仍是注册时的host
            String host =  listener.getCallbackId();
            if(!TextUtils.isEmpty(host)){
                host = UrlUtils.getHost(host);
                if (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(info.host)) {
                    LogUtils.d("OpenPlatformOnUserSwitchHelper" ,"callbackJs:" +  info.callbackId);
                    // The stored callbackId is passed as the callback name.
                    listener.onUserSwitch(result, info.callbackId);
                }
            }
        }
    }

    @Override
    public void onLoginFailed(int loginType, String errMsg) {

    }

    public void removeListeners( UserSwitchListener listener ){
        synchronized (listenerMap){
            Iterator<Map.Entry<String, ListenerInfo>> it = listenerMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, ListenerInfo> entry = it.next();
                ListenerInfo info = entry.getValue();
                // Matches by object identity and also drops entries whose callback is already
                // null.
                if(info.callback == null || info.callback == listener ){
                    it.remove();
                }
            }
        }
    }
}
