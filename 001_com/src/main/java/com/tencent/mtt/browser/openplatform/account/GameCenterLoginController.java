/*
 * Runs one game-center login for a single app and account and reports the outcome through a
 * LoginResultListener. login() builds a signed WUP "login" request whose replies come back to this
 * object, and onWUPTaskSuccess and onWUPTaskFail send type-0 requests into handleLoginResponse,
 * which turns the reply into an OpenPlatformTypes.LoginInfo. If the server answers code 11 on the
 * first attempt, the account token is refreshed through IAccountService and the request is sent
 * once more with isRelogin set, so at most two login requests go out. Each stage also submits a
 * ReportEvent to PayStatManager, with the time elapsed since login(). The listener must be set
 * before the reply arrives, because deliverResult drops results when no listener is set.
 */
package com.tencent.mtt.browser.openplatform.account;

import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterLoginRequest;
import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterLoginResponse;
import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterTokenVerify;
import com.tencent.mtt.browser.openplatform.model.ReportEvent;
import com.tencent.mtt.browser.openplatform.stat.PayStatManager;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

public class GameCenterLoginController implements IWUPRequestCallBack{

    /**
     * Starts as an empty config, so a null constructor argument still leaves every field read on
     * it valid.
     */
    private OpenPlatformTypes.GameLaunchConfig loginParams = new OpenPlatformTypes.GameLaunchConfig();
    /**
     * Stays null until setResultListener is called; deliverResult skips delivery while it is null.
     */
    private LoginResultListener resultListener = null;
    
    private AccountInfo accountInfo = new AccountInfo();
    //是否为刷新token后的重新登录
    private boolean isRelogin = false;

    /**
     * Set by login() and subtracted in each finishing report to give the login duration in
     * milliseconds.
     */
    private long loginStartTime = 0L;

    /**
     * Null arguments are ignored and the default empty objects are kept.
     */
    public GameCenterLoginController(AccountInfo accountInfo, OpenPlatformTypes.GameLaunchConfig loginParams) {
        if (accountInfo != null) {
            this.accountInfo = accountInfo;
        }

        if (loginParams != null) {
            this.loginParams = loginParams;
        }
    }

    public void login(){
        LogUtils.d("QBGameLoginGameCenterController","login");
        // The request is sent before loginStartTime is recorded; the reply arrives later through
        // the WUP callbacks.
        sendLoginRequest();

        ReportEvent event = ReportEvent.create(3);
        event.accountType = (accountInfo.mType == 2) ? 1 : 0;       /** 0-手Q，1-微信 */
        PayStatManager.getInstance().submitGameEvent(event, loginParams.appId,loginParams.configVersion,loginParams.launchParams);

        loginStartTime = System.currentTimeMillis();
    }

    private void sendLoginRequest(){
        LogUtils.d("QBGameLoginGameCenterController","loginGameCenter isRelogin: " + isRelogin);
        // Collects the app id, run URL, user ids and signature data that buildLoginWupRequest
        // copies into the request struct. On a relogin, accountInfo has already been replaced by
        // the refreshed account, so the new ids and token are sent.
        SignedAppParams params = new SignedAppParams(
                loginParams.appId, loginParams.gameRunUrl,
                accountInfo.qbId, accountInfo.getQQorWxId(),
                loginParams.appsigData, loginParams.appSig);
        WUPRequestBase request = buildLoginWupRequest(params);

        WUPTaskProxy.send(request);
    }
    
    /**
     * A null loginData means the transport failed or the reply had no "resp" entry. Code 0
     * delivers SUCCESS with the open id, key, expiry and refresh token. Code 11 triggers one token
     * refresh, or NEED_RELOGIN if a refresh already happened. Any other code delivers FAILED but
     * still passes on the reply's fields.
     */
    private void handleLoginResponse(GameCenterLoginResult loginData){
        LogUtils.d("QBGameLoginGameCenterController","onLoginGameCenterFinish " + loginData);
        if (loginData != null) {
            if (loginData.result.code == 0) {
                //登录成功,token验证通过
                OpenPlatformTypes.LoginInfo info = new OpenPlatformTypes.LoginInfo(AccountErrorCode.SUCCESS, loginData.result.message, loginData.qbOpenId,
                        accountInfo.nickName, accountInfo.iconUrl,
                        loginData.qbOpenKey, loginData.expireIn, loginData.refreshToken, accountInfo.qbId, loginParams.appId, loginData.responseSignature);
                deliverResult(info);

                // The finish phase is 4 after a relogin and 3 on the first attempt, the same as in
                // the other finishing reports.
                ReportEvent event = ReportEvent.create(3, isRelogin ? 4 : 3,System.currentTimeMillis() - loginStartTime);
                event.accountType = (accountInfo.mType == 2) ? 1 : 0;
                PayStatManager.getInstance().submitGameEvent(event, loginParams.appId,loginParams.configVersion,loginParams.launchParams);
            } else if(loginData.result.code == 11){
                //token验证不通过过，重新刷新token，重新登录
                if(!isRelogin){
                    // Nothing is delivered yet; the listener hears the result only when the resent
                    // request completes or the refresh fails.
                    refreshTokenAndRelogin();
                }else{
                    //刷新token之后再登录还失败
                    OpenPlatformTypes.LoginInfo info = new OpenPlatformTypes.LoginInfo(AccountErrorCode.NEED_RELOGIN, "Token Check And Refreshed, But Still Check Failed, Need Relogin");
                    deliverResult(info);

                    // This branch runs only when isRelogin is true, so finishPhase is always 4
                    // here.
                    int finishPhase = isRelogin ? 4 : 3;
                    ReportEvent event = ReportEvent.create(3, 405, loginData.result.code, loginData.result.message, finishPhase, System.currentTimeMillis() - loginStartTime);
                    event.accountType = (accountInfo.mType == 2) ? 1 : 0;
                    PayStatManager.getInstance().submitGameEvent(event, loginParams.appId, loginParams.configVersion, loginParams.launchParams);
                }
            } else {
                //其他错误
                OpenPlatformTypes.LoginInfo info = new OpenPlatformTypes.LoginInfo(AccountErrorCode.FAILED, loginData.result.message, loginData.qbOpenId,
                        accountInfo.nickName, accountInfo.iconUrl,
                        loginData.qbOpenKey, loginData.expireIn, loginData.refreshToken, accountInfo.qbId, loginParams.appId, loginData.responseSignature);
                // Unlike the code-11 failure, this result keeps the reply's open id, key and
                // signature.
                deliverResult(info);

                int finishPhase = isRelogin ? 4 : 3;
                ReportEvent event = ReportEvent.create(3,405,loginData.result.code,loginData.result.message,finishPhase,System.currentTimeMillis() - loginStartTime);
                event.accountType = (accountInfo.mType == 2) ? 1 : 0;
                PayStatManager.getInstance().submitGameEvent(event, loginParams.appId,loginParams.configVersion,loginParams.launchParams);
            }
        } else {
            //登录失败了
            OpenPlatformTypes.LoginInfo info = new OpenPlatformTypes.LoginInfo(AccountErrorCode.FAILED, "Login GameCenter Failed");
            deliverResult(info);

            // There is no server code on this path, so the report carries only 401, the phase and
            // the duration.
            ReportEvent event = ReportEvent.create(3,401,isRelogin ? 4 : 3,System.currentTimeMillis() - loginStartTime);
            event.accountType = (accountInfo.mType == 2) ? 1 : 0;
            PayStatManager.getInstance().submitGameEvent(event, loginParams.appId,loginParams.configVersion,loginParams.launchParams);
        }
    }

    /**
     * Submits a phase-1 report, asks the account service to refresh the token of accountInfo, and
     * handles the outcome in the listener callback.
     */
    private void refreshTokenAndRelogin(){
        LogUtils.d("QBGameLoginGameCenterController","refreshTokenAndRelogin");

        ReportEvent event = new ReportEvent();
        event.step = 3;
        event.totalSteps = 4;
        event.phase = 1;
        event.accountType = (accountInfo.mType == 2) ? 1 : 0;
        PayStatManager.getInstance().submitGameEvent(event, loginParams.appId,loginParams.configVersion,loginParams.launchParams);
        
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        accountService.refreshToken(accountInfo, new IAccountTokenRefreshListener() {
            @Override
            public IBinder asBinder() {
                return null;
            }

            @Override
            public void onRefreshToken(AccountInfo info, int result) throws RemoteException {
                LogUtils.d("QBGameLoginGameCenterController","onRefreshToken " + info + " ret: " + result);
                if (result == 0) {
                    // The refreshed account replaces the old one and isRelogin is set before
                    // resending, so a second code 11 ends in NEED_RELOGIN instead of another
                    // refresh.
                    accountInfo = info;
                    isRelogin = true;
                    sendLoginRequest();
                } else {
                    OpenPlatformTypes.LoginInfo loginInfo = new OpenPlatformTypes.LoginInfo(AccountErrorCode.NEED_RELOGIN, "Token Check And Refresh Failed, Need Relogin");
                    deliverResult(loginInfo);

                    // A refresh is only attempted while isRelogin is false, so on this path
                    // finishPhase is 3.
                    int finishPhase = isRelogin ? 4 : 3;
                    ReportEvent event = ReportEvent.create(3, 407, result, "", finishPhase, System.currentTimeMillis() - loginStartTime);
                    event.accountType = (accountInfo.mType == 2) ? 1 : 0;
                    PayStatManager.getInstance().submitGameEvent(event, loginParams.appId, loginParams.configVersion, loginParams.launchParams);
                }
                // Submitted after either branch, with the refresh result code as errorCode.
                ReportEvent reportEvent = new ReportEvent();
                reportEvent.step = 3;
                reportEvent.totalSteps = 4;
                reportEvent.phase = 2;
                reportEvent.errorCode = result;
                reportEvent.accountType = (accountInfo.mType == 2) ? 1 : 0;
                PayStatManager.getInstance().submitGameEvent(reportEvent, loginParams.appId,loginParams.configVersion,loginParams.launchParams);
            }
        });
    }

    //登录完成，返回登录结果
    public void deliverResult(OpenPlatformTypes.LoginInfo data) {
        // Each outcome of handleLoginResponse, and a failed refresh, ends here; with no listener
        // set the result is only logged.
        LogUtils.d("QBGameLoginGameCenterController","onLoginFinish: data " + data);
        if (resultListener != null) {
            resultListener.onLoginResult(data);
        }
    }
    
    /**
     * Replaces any earlier listener; call this before login() so that no result is lost.
     */
    public void setResultListener(LoginResultListener listener){
        resultListener = listener;
    }
    
    public interface LoginResultListener {
        void onLoginResult(OpenPlatformTypes.LoginInfo data);
    }

    @Override
    public void onWUPTaskFail(WUPRequestBase requestBase) {
        LogUtils.d("QBGameLoginGameCenterController","onWUPTaskFail");
        // The type is the byte set by buildLoginWupRequest. Only type 0 is handled here, and other
        // types are ignored.
        byte type = requestBase.getType();
        switch (type) {
            case 0:
                // A failed transport is handled like a reply without content: FAILED with "Login
                // GameCenter Failed".
                handleLoginResponse((GameCenterLoginResult) null);
                break;
                
            default:
                break;
        }
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase requestBase, WUPResponseBase response) {
        LogUtils.d("QBGameLoginGameCenterController","onWUPTaskSuccess" + " type: " + requestBase.getType());
        byte type = requestBase.getType();
        switch (type) {
            case 0:
                // The reply struct is read from the "resp" key; a missing response or key takes
                // the null path.
                if (response != null && response.get("resp") != null) {
                    QBGameCenterLoginResponse resp = (QBGameCenterLoginResponse) response.get("resp");
                    GameCenterLoginResult data = new GameCenterLoginResult(resp);
                    handleLoginResponse(data);
                } else {
                    handleLoginResponse((GameCenterLoginResult) null);
                }
                break;

            default:
                break;
        }
    }
    
    

    /**
     * Targets the proxy host chosen by launchFlags and copies params, the channel and the account
     * token into a QBGameCenterLoginRequest stored under "req".
     */
    private RawWupRequest buildLoginWupRequest(SignedAppParams params) {

        // launchFlags is used directly as an index into OpenPlatUtils.proxyHosts, so it must be
        // within that array's bounds or an ArrayIndexOutOfBoundsException is thrown.
        RawWupRequest request = new RawWupRequest(OpenPlatUtils.proxyHosts[loginParams.launchFlags], "login");
        
        request.setClassLoader(getClass().getClassLoader());
        // Registering this object as the callback is what routes the reply to onWUPTaskSuccess or
        // onWUPTaskFail.
        request.setRequestCallBack(this);
        request.setBindObject(params);
        
        QBGameCenterLoginRequest req = new QBGameCenterLoginRequest();
        req.appId = params.appId;
        req.appUrl = params.url;
        req.appData = params.appData;
        req.userId = params.qbId;
        req.openId = params.openId;
        req.privileges = params.privileges;
        req.appSign = params.signature;
        // Both channel fields get the string that OpenPlatLoginUtil and UserSwitchManager put into
        // launchParams from PayStatManager.getChannel().
        req.sourceChannel = (loginParams != null) ? loginParams.launchParams : "";
        req.channel = (loginParams != null) ? loginParams.launchParams : "";
        
        req.tokenVerify = new QBGameCenterTokenVerify();
        // QQ accounts send their A2 token with the QQ fast-login app id, and WeChat accounts send
        // their access token with the WeChat app id. An account of neither kind sends a
        // token-verify struct left at its default fields.
        if (accountInfo.isQQAccount()) {
            req.tokenVerify.tokenType = 4;
            req.tokenVerify.token = accountInfo.A2;
            req.tokenVerify.appId = String.valueOf((int) AccountConst.QQ_FAST_LOGIN_APPID);
        } else if(accountInfo.isWXAccount()){
            req.tokenVerify.tokenType = 2;
            req.tokenVerify.token = accountInfo.access_token;
            req.tokenVerify.appId = AccountConst.WX_APPID;
        }

        request.put("req", req);
        // Type 0 is the value that both WUP callbacks switch on.
        request.setType((byte) 0);
        
        LogUtils.d("QBGameLoginGameCenterController", "GameWup - getLoginGameCenterWupRequest" + String.format("Server:%s Func:%s", request.getServerName(), request.getFuncName()));
        return request;
    }

}
