/*
 * Runs a Weixin sign-in from the auth request to a finished AccountInfo, refreshes stored Weixin
 * tokens, and gets login tickets for web pages or content partners. An auth request goes to the
 * Weixin app; its reply comes back through handleWxIntent into onResp. A granted code then passes
 * through three server requests in turn: code for tokens (type 4), tokens for a QB id plus user
 * JSON (type 1), then parsing into AccountInfo for the login listener. Every WUP reply comes back
 * to this object, and onWUPTaskSuccess/onWUPTaskFail route it by request type. Shared fields carry
 * the token, openid, expiry and the one pending refresh callback between these steps.
 */
package com.tencent.mtt.browser.account;

import MTT.IDCenterQBIdStruct;
import MTT.IDCenterResponseHeader;
import MTT.QBIdResponse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.AuthListener;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.MTT.GetLifeServiceLoginTicketReq;
import com.tencent.mtt.browser.account.MTT.GetLifeServiceLoginTicketRsp;
import com.tencent.mtt.browser.account.MTT.WXAuthRequest;
import com.tencent.mtt.browser.account.MTT.WXAuthResponse;
import com.tencent.mtt.browser.account.MTT.WXRefreshRequest;
import com.tencent.mtt.browser.account.MTT.WXRefreshResponse;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.account.login.LoginController;
import com.tencent.mtt.browser.account.login.AuthManagerImpl;
import com.tencent.mtt.browser.account.login.remote.AccountServiceProxy;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

/**
 * One object serves as the Weixin SDK event handler and as the WUP callback for token, refresh and
 * QB id requests, so the request type is the only way it tells replies apart.
 */
public class WxLoginProxy implements IWUPRequestCallBack, IWXAPIEventHandler
{
  public static final String appId = AccountConst.WX_APPID;
  /**
   * Lazily created shared instance; only getInstance assigns it.
   */
  private static WxLoginProxy instance = null;
  /**
   * Filled by a successful code exchange and later copied into the AccountInfo that onGetUserInfo
   * builds.
   */
  String refreshToken = "";
  /**
   * Runs on the main looper. For message 0 it reports a failed login only when no Weixin response
   * has arrived since the last sendAuthRequest, a main activity is in the foreground, and a
   * listener is set.
   */
  Handler handler = new Handler(Looper.getMainLooper())
  {
    public void handleMessage(Message message)
    {
      switch (message.what)
      {
      case 0:
        if ((!WxLoginProxy.this.responded) && (ActivityHandler.getInstance().hasForegroundMainActivity()) && (WxLoginProxy.this.loginListener != null))
        {
          WxLoginProxy.this.loginListener.onLoginFail("", -7643123, null);
        }
        LogUtils.d("WxLoginProxy", "check resp : " + WxLoginProxy.this.responded);
        return;
      default: 
        return;
      }
    }
  };
  /**
   * Created once in the constructor; every request and handleWxIntent call uses it.
   */
  private IWXAPI api = null;
  IWTLoginStateListener loginListener = null;
  /**
   * Holds a single callback. Each buildRefreshRequest call replaces it, so a reply to an earlier
   * refresh still pending is reported to the most recent caller's callback.
   */
  RefreshCallback refreshCallback = null;
  /**
   * Set to false after an auth request is sent and to true on any onResp, including a null one.
   * The handler's message-0 check reads it.
   */
  boolean responded = false;
  /**
   * Holds seconds as received from the server, then is turned into an absolute epoch time in
   * milliseconds before it is stored on an AccountInfo.
   */
  long expiresIn = -1L;
  String wxOpenId = "openid-wait-for-replace";
  String wxToken = "token-wait-for-replace";

  public WxLoginProxy()
  {
    LogUtils.d("WxLoginProxy", "init weixin login helper");
    // The app must be registered with the Weixin SDK before sendReq or handleIntent can be used,
    // so both steps run when the object is built.
    this.api = WXAPIFactory.createWXAPI(ContextHolder.getAppContext(), appId, true);
    LogUtils.d("WxLoginProxy", "sending registration request to weixin");
    this.api.registerApp(appId);
  }
  
  /**
   * Not synchronized; the first call creates the instance and later calls return it.
   */
  public static WxLoginProxy getInstance()
  {
    if (instance == null) {
      instance = new WxLoginProxy();
    }
    return instance;
  }
  
  public void sendAuthRequest()
  {
    LogUtils.d("WxLoginProxy", "sending auth request to weixin");
    SendAuth.Req authReq = new SendAuth.Req();
    StringBuilder scopeBuilder = new StringBuilder();
    // Asks for two comma-separated scopes in one request, giving "snsapi_userinfo,snsapi_friend".
    scopeBuilder.append("snsapi_userinfo");
    scopeBuilder.append(",").append("snsapi_friend");
    authReq.scope = scopeBuilder.toString();
    // A fixed state value sent with the request; the reply's state is not checked in onResp.
    authReq.state = "mtt_request";
    LogUtils.d("WxLoginProxy", "sending auth request to weixin, scope is " + authReq.scope);
    this.api.sendReq(authReq);
    // Clears the response flag for this new request, so the handler can tell whether onResp has
    // run since this point.
    this.responded = false;
  }
  
  public void setLoginStateListener(IWTLoginStateListener listener)
  {
    this.loginListener = listener;
  }
  
  public void onLoginChooseViewActive()
  {
    LogUtils.d("WxLoginProxy", "onLoginChooseViewActive");
  }

  /**
   * Gets the code from a granted auth response. An empty code builds no request and is reported to
   * the login listener as a failure.
   */
  private void onWxAuthSuccess(String code) {
	  LogUtils.d("WxLoginProxy", "onWxAuthSuccess");
	  
	  RawWupRequest request = buildTokenRequest(code);
	  if(request != null)
	  	WUPTaskProxy.send(request);
	  else
	  {
		  onWxRequestTokenFailed(-7643125, WTLoginProxyHolder.LOGIN_FAIL_TIP);
	  }
  }
  
  /**
   * Returns null for a null or empty code. Type 4 is what onWUPTaskSuccess and onWUPTaskFail use
   * to send the reply to the token-exchange handlers. The class loader is set so the reply's
   * struct classes can be loaded.
   */
  private RawWupRequest buildTokenRequest(String code)
  {
	  RawWupRequest request = null;
	  if (TextUtils.isEmpty(code)) {
		  LogUtils.d("WxLoginProxy", "getTokenRequestByWx, but code is empty, ignore");
	  }else
	  {
		  request = new RawWupRequest("idcenter4client", "wxAuth", this);
		  request.setType((byte)4);
		  request.setClassLoader(getClass().getClassLoader());
		  WXAuthRequest authRequest = new WXAuthRequest();
		  authRequest.code = code;
		  authRequest.appId = AccountConst.WX_APPID;
		  request.put("stReq", authRequest);
	  }
	  return request;
  }
  
  /**
   * Puts message under a key read from a string resource, so readers must look it up with that
   * same resource string; message may be null. With no listener set, the failure is dropped.
   */
  private void onWxRequestTokenFailed(int errorCode, String message) {
	  LogUtils.d("WxLoginProxy", "onWxRequestTokenFailed");
	  if(loginListener != null){
		  Bundle data = new Bundle();
		  data.putString(ResourceUtils.getString(R.string.error_message), message);
		  loginListener.onLoginFail("", errorCode, data);
	  }
  }

  /**
   * Needs a WXAuthResponse under "stdRsp" with a header whose iCode is 200. Any other shape or
   * code reports failure and stops the chain there.
   */
  private void onWxRequestTokenSuccess(WUPRequestBase request, WUPResponseBase response){
	  LogUtils.d("WxLoginProxy", "onWxRequestTokenSuccess");
	  if(response == null){
		  onWxRequestTokenFailed(-7643130, null);
	  }else{
		  Object object = response.get("stdRsp");
		  WXAuthResponse wxAuthResponse = null;
		  if(object instanceof WXAuthResponse)
			  wxAuthResponse = (WXAuthResponse)object;
		  if(wxAuthResponse != null && wxAuthResponse.stRspHeader != null){
			  if(wxAuthResponse.stRspHeader != null && (wxAuthResponse.stRspHeader.iCode != 200)) {
				  onWxRequestTokenFailed(-7643201, null);
				  return;
			  }
				
			  this.wxToken = wxAuthResponse.accessToken;
			  this.wxOpenId = wxAuthResponse.openId;
			  this.refreshToken = wxAuthResponse.refreshToken;
			  this.expiresIn = wxAuthResponse.expiresIn; // 返回的是 秒数
			  
			  LogUtils.d("WxLoginProxy", "onWxWupAuthSuccess, mWxOpenId=" + wxOpenId + ", mExpiresIn=" + expiresIn);
			  
			  AccountInfo accountInfo = new AccountInfo();
			  accountInfo.openid = this.wxOpenId;
			  accountInfo.mType = 2;
			  // A missing or non-positive lifetime is taken as 7200 seconds.
			  if(this.expiresIn <= 0)
				  this.expiresIn = 7200L;
			  
			  accountInfo.access_token = this.wxToken;
			  accountInfo.refresh_token = this.refreshToken;
			  // absolute expiry time in milliseconds
			  this.expiresIn = (1000L * this.expiresIn + System.currentTimeMillis());
			  accountInfo.expires_in = Long.toString(this.expiresIn);
			  // Next step of the chain: type 1 sends the reply to onGetQBIDSuccess, which turns
			  // the token into a QB id and user JSON.
			  RawWupRequest qbIdRequest = UserManager.createQBIdRequestByWx(accountInfo, this);
			  qbIdRequest.setType((byte) 1);
			  WUPTaskProxy.send(qbIdRequest);
		  }else{
			  onWxRequestTokenFailed(-7643130, null);
		  }
	  }
  }
  
  /**
   * Sends nothing, and never calls the callback, when accountInfo or callback is null.
   */
  public void refreshToken(AccountInfo accountInfo, RefreshCallback callback)
  {
    LogUtils.d("WxLoginProxy", "refreshToken");
    RawWupRequest request = buildRefreshRequest(accountInfo, callback);
    if (request != null) {
      WUPTaskProxy.send(request);
    }
  }
  
  
  /**
   * The account travels with the request as its bind object, so the reply handlers can update that
   * same instance; type 5 routes the reply to the refresh handlers.
   */
  private RawWupRequest buildRefreshRequest(AccountInfo accountInfo, RefreshCallback callback)
  {
    LogUtils.d("WxLoginProxy", "getRefreshTokenRequestByWx");
    RawWupRequest request = null;
    if ((accountInfo != null) && (callback != null))
    {
      request = new RawWupRequest("idcenter4client", "wxRefresh", this);
      request.setType((byte)5);
      request.setClassLoader(getClass().getClassLoader());
      WXRefreshRequest refreshRequest = new WXRefreshRequest();
      refreshRequest.refreshToken = accountInfo.refresh_token;
      refreshRequest.appId = AccountConst.WX_APPID;
      request.setBindObject(accountInfo);
      this.refreshCallback = callback;
      request.put("stReq", refreshRequest);
    }
    return request;
  }
  
  /**
   * Reports only when the request still carries an AccountInfo and a callback is set; otherwise
   * the failure is only logged.
   */
  private void onWxRefreshTokenFailed(WUPRequestBase request, int errorCode, String message)
  {
    LogUtils.d("WxLoginProxy", "onWxRefreshTokenFailed");
    if (request != null)
    {
      Object bindObject = request.getBindObject();
      if (((bindObject instanceof AccountInfo)) && (this.refreshCallback != null)) {
        this.refreshCallback.onRefreshResult((AccountInfo)bindObject, errorCode, message);
      }
    }
  }
  
  /**
   * On iCode 200 it writes the new openid, tokens, scope and absolute expiry into the bound
   * AccountInfo in place, then returns it with result 0. Any other code is reported with the iCode
   * in the message.
   */
  private void onWxRefreshTokenSuccess(WUPRequestBase request, WUPResponseBase response)
  {
    LogUtils.d("WxLoginProxy", "onWxRefreshTokenSuccess");
    if ((request == null) || (response == null)) {
      onWxRefreshTokenFailed(request, -7643130, "responce = null");
      return;
    }
    // With no callback there is no one to report to, so the reply is dropped before any parsing.
    if (this.refreshCallback == null) {
      return;
    }
    Object bindObject = request.getBindObject();
    AccountInfo accountInfo = null;
    if (bindObject instanceof AccountInfo) {
      accountInfo = (AccountInfo)bindObject;
    }
    if (accountInfo == null)
    {
      onWxRefreshTokenFailed(request, -7643130, "account is null");
      return;
    }
    Object rspObject = response.get("stdRsp");
    WXRefreshResponse refreshResponse = null;
    if (rspObject instanceof WXRefreshResponse) {
      refreshResponse = (WXRefreshResponse)rspObject;
    }
    if ((refreshResponse == null) || (refreshResponse.stRspHeader == null))
    {
      onWxRefreshTokenFailed(request, -7643130, "stRspHeader is null");
      return;
    }
    if (refreshResponse.stRspHeader.iCode == 200)
    {
      accountInfo.openid = refreshResponse.openId;
      accountInfo.refresh_token = refreshResponse.refreshToken;
      accountInfo.access_token = refreshResponse.accessToken;
      accountInfo.scope = refreshResponse.scope;
      this.expiresIn = refreshResponse.expiresIn;
      // Same defaulting as the login path: a lifetime of 0 or less counts as 7200 s, and the
      // result is turned into an absolute millisecond time.
      if (this.expiresIn <= 0L) {
        this.expiresIn = 7200L;
      }
      this.expiresIn = (1000L * this.expiresIn + System.currentTimeMillis());
      accountInfo.expires_in = Long.toString(this.expiresIn);
      // Records when these tokens were stored, in epoch milliseconds.
      accountInfo.refresh_token_setTime = System.currentTimeMillis();
      LogUtils.d("WxLoginProxy", "onWxRefreshTokenSuccess, account=" + accountInfo.toString());
      if (this.refreshCallback != null) {
        this.refreshCallback.onRefreshResult(accountInfo, 0, "");
      }
      LogUtils.d("WxLoginProxy", "onWxRefreshTokenSuccess, parameter ok");
    }
    else
    {
      onWxRefreshTokenFailed(request, -7643122, "iCode:" + refreshResponse.stRspHeader.iCode);
      LogUtils.d("WxLoginProxy", "onWxRefreshTokenSuccess, invalidate ok");
    }
  }
  
  
  /**
   * Used for a cancelled auth, any other non-zero error, and a share response; each reports the
   * same error code to the login listener.
   */
  public void onWxAuthDenied() {
	  LogUtils.d("WxLoginProxy", "onWxAuthDenied");
	  if(loginListener != null)
		  loginListener.onLoginFail("", -7643123, null);
  }


  /**
   * A null request or response is reported as a QB id failure whatever the request type was. Types
   * other than 4, 5 and 1 are ignored here.
   */
  public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
      LogUtils.d("WxLoginProxy", "onWUPTaskSuccess");
      if ((request == null) || (response == null))
      {
        onGetQBIDFailed(-7643130, null);
        return;
      }
      switch (request.getType())
      {
      default: 
        return;
      case 4:
    	  onWxRequestTokenSuccess(request, response);
        return;
      case 5:
        onWxRefreshTokenSuccess(request, response);
        return;
      case 1: 
        onGetQBIDSuccess(request, response);
        return;
      }
  }

	/**
	 * A transport failure is sent to the same failure path each request type uses for a bad reply,
	 * so listeners see one error code for both.
	 */
	public void onWUPTaskFail(WUPRequestBase request) {
        LogUtils.d("WxLoginProxy", "onWUPTaskSuccess");
        if (request == null)
        {
          return;
        }
        switch (request.getType())
        {
        default: 
          return;
        case 4:
          LogUtils.d("WxLoginProxy", "WUP_TYPE_REQ_WX_REQ_TOKEN failed");
          onWxRequestTokenFailed(-7643130, null);
          return;
        case 5:
          LogUtils.d("WxLoginProxy", "WUP_TYPE_REQ_WX_REFRESH_TOKEN failed");
          onWxRefreshTokenFailed(request, -7643130, "wup fail");
          return;
        case 1: 
          onGetQBIDFailed(-7643130, null);
          return;
        }
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.d("WxLoginProxy", "on onReq");
	}


	@Override
	public void onResp(BaseResp baseResp) {
		LogUtils.d("WxLoginProxy", "onResp." + BaseResp.class.getSimpleName());
	      this.responded = true;
	      LogUtils.d("WxLoginProxy", "on resp");
	      if (baseResp == null) {
	        LogUtils.d("WxLoginProxy", "on resp, but return data is null, ignore");
	        return;
	      }
	      
	      if ((baseResp instanceof SendAuth.Resp))
	      {
	        LogUtils.d("WxLoginProxy", "on resp, handle SendAuth.Resp");
	        SendAuth.Resp authResp = (SendAuth.Resp)baseResp;
	        // errCode 0 carries the code to exchange. -4, and any other value, go to the denied
	        // path with no code exchange.
	        switch (authResp.errCode)
	        {
	        default: 
	          LogUtils.d("WxLoginProxy", "on resp, handle SendAuth.Resp, errorCode=" + authResp.errCode);
	          onWxAuthDenied();
	          return;
	        case -4: 
	          LogUtils.d("WxLoginProxy", "on resp, handle SendAuth.Resp, user cancled auth");
	          onWxAuthDenied();
	          return;
	        case 0: 
	          LogUtils.d("WxLoginProxy", "on resp, handle SendAuth.Resp, user auth OK");
	          onWxAuthSuccess(authResp.code);
	          return;
	        }
	      }else if (baseResp instanceof SendMessageToWX.Resp)
	      {
	    	  LogUtils.d("WxLoginProxy", "on resp, but return the send messageToWX.Respons, denied!");
	    	  onWxAuthDenied();
	      }
	}
	
	/**
	 * Must be called with the intent that started the Weixin callback activity; the SDK parses it
	 * and calls onReq or onResp on this object.
	 */
	public void handleWxIntent(Intent intent)
	{
		this.api.handleIntent(intent, this);
	}
  
  /**
   * Needs a QBIdResponse under "stRsp" with qbIdInfo set and a header iCode of 200 before the user
   * JSON is parsed. Each check that fails has its own error code.
   */
  private void onGetQBIDSuccess(WUPRequestBase request, WUPResponseBase response)
  {
    LogUtils.d("WxLoginProxy", "onGetQBIDSuccess");
    if (response == null) {
      onGetQBIDFailed(-7643131, null);
      return;
    }
    QBIdResponse qbIdResponse = (QBIdResponse)response.get("stRsp");
    if ((qbIdResponse == null) || (qbIdResponse.qbIdInfo == null))
    {
      onGetQBIDFailed(-7643131, null);
      return;
    }
    IDCenterResponseHeader header = qbIdResponse.stRspHeader;
    if ((header != null) && (header.iCode == 200))
    {
      LogUtils.d("WxLoginProxy", qbIdResponse.qbIdInfo.qbId);
      LogUtils.d("WxLoginProxy", qbIdResponse.qbIdInfo.extInfo.toString());
      LogUtils.d("WxLoginProxy", qbIdResponse.qbIdInfo.originJson);
      onGetUserInfo(qbIdResponse);
    }
    else
    {
      LogUtils.d("WxLoginProxy", "onGetQBIDFail,response=" + (header != null ? header.iCode : -1111));
      onGetQBIDFailed(-7643132, null);
    }
  }
  
  /**
   * Parses the user JSON from the QB id reply into a new AccountInfo and passes it to onLoginSucc.
   * An empty JSON string only logs, and neither listener method is called.
   */
  private void onGetUserInfo(QBIdResponse qbIdResponse)
  {
    LogUtils.d("WxLoginProxy", "onGetUserInfo");
    if (qbIdResponse != null)
    {
      IDCenterQBIdStruct qbIdInfo = qbIdResponse.qbIdInfo;
      if ((qbIdInfo != null) && (!TextUtils.isEmpty(qbIdInfo.originJson)))
      {
        LogUtils.d("WxLoginProxy", "onGetUserInfo, originJson=" + qbIdInfo.originJson);
        try {
          // getString and getJSONArray throw when a key is missing, so openid, nickname, sex,
          // language, city, province, country, privilege and unionid are all required. Any one
          // missing moves control to the catch, which reports failure.
          JSONObject userJson = new JSONObject(qbIdInfo.originJson);
          String openId = userJson.getString("openid");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  openid is, " + openId);
          String nickName = userJson.getString("nickname");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  nickname is, " + nickName);
          String sex = userJson.getString("sex");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  sex is, " + sex);
          String language = userJson.getString("language");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  language is, " + language);
          String city = userJson.getString("city");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  city is, " + city);
          String province = userJson.getString("province");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  province is, " + province);
          String country = userJson.getString("country");
          LogUtils.d("WxLoginProxy", "onGetUserInfo,  country is, " + country);
          String headImgUrl;
          // headimgurl is the only optional field; when it is missing the icon URL is set to an
          // empty string and parsing goes on.
          try
          {
            headImgUrl = userJson.getString("headimgurl");
            LogUtils.d("WxLoginProxy", "onGetUserInfo,  headImgUrl is, " + headImgUrl);
          }
          catch (JSONException headImgException)
          {
            headImgUrl = "";
            LogUtils.d("WxLoginProxy", "onGetUserInfo,  headImgUrl is empty");
            headImgException.printStackTrace();
          }
          // The privilege array is only logged, but it must be present or the whole parse fails.
          JSONArray privileges = userJson.getJSONArray("privilege");
          int i = 0;
          while (i < privileges.length())
          {
            LogUtils.d("WxLoginProxy", "get user info,  privilege " + i + " is, " + privileges.get(i));
            i += 1;
          }
          String unionId = userJson.getString("unionid");
          LogUtils.d("WxLoginProxy", "get user info,  unionid is, " + unionId);
          AccountInfo accountInfo = new AccountInfo();
          accountInfo.nickName = nickName;
          accountInfo.iconUrl = headImgUrl;
          accountInfo.openid = openId;
          accountInfo.qbId = qbIdInfo.qbId;
          accountInfo.mType = 2;
          accountInfo.access_token = this.wxToken;
          accountInfo.refresh_token = this.refreshToken;
          accountInfo.unionid = unionId;
          accountInfo.sex = sex;
          accountInfo.language = language;
          accountInfo.city = city;
          accountInfo.province = province;
          accountInfo.country = country;
          // expiresIn already holds an absolute time after a code exchange. The 2-hour default
          // from now applies only when it is still -1 or 0.
          if (this.expiresIn <= 0L) {
            this.expiresIn = 1000L * 7200L + System.currentTimeMillis();
          }
          accountInfo.expires_in = Long.toString(this.expiresIn);
          accountInfo.refresh_token_setTime = System.currentTimeMillis();
          if(loginListener != null)
            loginListener.onLoginSucc(accountInfo);
        }
        catch (JSONException parseException)
        {
          if(loginListener != null)
            loginListener.onLoginFail("", -7643200, null);
          // the payload may be an error object instead of user info
          try
          {
            // The same payload is parsed again to log errcode and errmsg. A second failure here
            // only prints its stack trace, and the listener has already been told of the failure.
            JSONObject errorJson = new JSONObject(qbIdInfo.originJson);
            LogUtils.d("WxLoginProxy", "now error code is, " + ((Integer)errorJson.get("errcode")).intValue());
            LogUtils.d("WxLoginProxy", "now error msg is, " + (String)errorJson.get("errmsg"));
          }
          catch (JSONException errorParseException)
          {
            errorParseException.printStackTrace();
          }
          parseException.printStackTrace();
        }
      }else{
    	  LogUtils.d("WxLoginProxy", "onGetUserInfo, originJson empty return");
      }
    }
  }
  
  /**
   * Same reporting as the token-failure path: the message is stored under the resource-string key
   * and may be null.
   */
  private void onGetQBIDFailed(int errorCode, String message)
  {
    LogUtils.d("WxLoginProxy", "onGetQBIDFailed");
    if(loginListener != null)
    {
      Bundle data = new Bundle();
      data.putString(ResourceUtils.getString(R.string.error_message), message);
      loginListener.onLoginFail("", errorCode, data);
    }
  }

  /**
   * Gets the refreshed AccountInfo with 0 on success, or the bound account with a non-zero code
   * and a reason on failure.
   */
  public static abstract interface RefreshCallback
  {
    public abstract void onRefreshResult(AccountInfo accountInfo, int resultCode, String message);
  }
  
  /**
   * Answers a page's login-ticket request through callback, which must be non-null. "{code: -2}"
   * means no params and "{code: -1}" means not logged in or login refused. Otherwise the callback
   * gets the ticket server's result string, or "{code: -3}" when that request fails. A user
   * already logged in gets a ticket at once; otherwise the login UI is shown only if call_login is
   * true.
   */
  public void callWxLogin(final JSONObject requestParams, final ValueCallback<String> callback)
  {
    AccountInfo currentUserInfo = AccountServiceProxy.getInstance().getCurrentUserInfo();
    if (null == requestParams)
    {
      callback.onReceiveValue("{code: -2}");
      return;
    }
    String appKey;
    try
    {
      // Each optional key falls back to a marker (null or -1) when missing, and only keys with
      // real values are copied into params. params becomes the ticket request's extraParams.
      appKey = requestParams.getString("appkey");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      appKey = null;
    }
    int wxType;
    try
    {
      wxType = requestParams.getInt("wx_type");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      wxType = -1;
    }
    String appDomain;
    try
    {
      appDomain = requestParams.getString("appDomain");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      appDomain = null;
    }
    
    final JSONObject params = new JSONObject();
    try
    {
      if (!TextUtils.isEmpty(appKey)) {
        params.put("appkey", appKey);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    if (wxType != -1)
    {
      try
      {
        params.put("wx_type", wxType);
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    try
    {
      if (!TextUtils.isEmpty(appDomain)) {
        params.put("appDomain", appDomain);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    // Already logged in, so no UI: the ticket is requested with the current account and the retry
    // flag cleared.
    if ((currentUserInfo != null) && (currentUserInfo.isLogined()))
    {
      WUPTaskProxy.send(buildLoginTicketRequest(params, currentUserInfo, callback, false));
      return;
    }
    // A missing or non-boolean call_login counts as false, which makes the callback answer "{code:
    // -1}" without showing any UI.
    boolean callLogin;
    try
    {
      callLogin = requestParams.getBoolean("call_login");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      callLogin = false;
    }
    if (!callLogin)
    {
      callback.onReceiveValue("{code: -1}");
      return;
    }
    final Bundle bundle = new Bundle();
    String fromHost = "";
    try
    {
      // Unlike appDomain above, a missing value here stays an empty string, so FROM_HOST is never
      // null.
      fromHost = requestParams.getString("appDomain");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    String title;
    try
    {
      title = requestParams.getString("title");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      title = null;
    }
    String subtitle = null;
    try
    {
      subtitle = requestParams.getString("subtitle");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    int supportType;
    try
    {
      supportType = requestParams.getInt("supportType");
    }
    catch (JSONException e)
    {
      e.printStackTrace();
      supportType = 0;
    }
    // supportType 2 requires the Weixin app to be installed; without it the caller gets "{code:
    // -1}" and no dialog opens.
    if ((2 == supportType) && (!LoginController.isWeChatInstalled()))
    {
      callback.onReceiveValue("{code: -1}");
      return;
    }
    bundle.putInt("key_from_where", 100);
    bundle.putString("FROM_HOST", fromHost);
    bundle.putString("LOGIN_CUSTOM_TITLE", title);
    // A non-empty subtitle also switches the dialog to type 1001.
    if (!TextUtils.isEmpty(subtitle))
    {
      bundle.putInt("LOGIN_DIALOG_TYPE", 1001);
      bundle.putString("LOGIN_CUSTOM_SUB_TITLE", subtitle);
    }
    bundle.putInt("LOGIN_CUSTOM_TYPE", supportType);
    // The login UI must start on the main thread with the recorded activity, so the call is posted
    // there.
    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable()
    {
      public void run()
      {
        QBAccountService.getInstance().callUserLogin(ActivityHandler.getInstance().getRecordActivity(), bundle, new AccountUIListener()
        {
          // The account is read again after login, since the one read at the start of callWxLogin
          // was missing or logged out.
          public void onLoginSuccess()
          {
        	  WUPTaskProxy.send(buildLoginTicketRequest(params, AccountServiceProxy.getInstance().getCurrentUserInfo(), callback, false));
          }

          public void onLoginFailed(int errorCode, String message)
          {
            callback.onReceiveValue("{code: -1}");
          }
        });
      }
    });
  }

  

	/**
	 * Starts an auth of auth_type for cp_name, with 4 as the last argument, and turns the result
	 * into a JSON object with code, message and ticket. Auth failure gives code -2; a ticket reply
	 * with code 0 gives 0 and the ticket; any other reply gives -3.
	 */
	public void cpAuthorize(int auth_type, String extraInfo,String cp_name, final JSONObject params, final ValueCallback<JSONObject> callback) {
	    AuthManagerImpl.getInstance().startAuth(auth_type, cp_name, new AuthListener()
	      {
	        public void onAuthSucc(AccountInfo accountInfo)
	        {
	          LogUtils.d("WxLoginProxy", "cpAuthorize onAuthSucc: " + accountInfo);
	          // Wraps the ticket result so a partner caller gets a JSONObject, not the raw string
	          // that callWxLogin passes on.
	          WUPTaskProxy.send(buildLoginTicketRequest(params, accountInfo, new ValueCallback<String>()
	          {
	            public void onReceiveValue(String json)
	            {
	            	 this.handleTicketJson(json);
	            }
	            
	            public void handleTicketJson(String json)
	            {
	              LogUtils.d("WxLoginProxy", "cpAuthorize LoginUserTicketWupRequest.onReceiveValue:" + json);
	              JSONObject jsonObject = new JSONObject();

	              try
	              {
	              JSONObject jsonRet = new JSONObject(json);
	             
	              // A missing code counts as -3. The lenient org.json parser also accepts the
	              // unquoted "{code: -3}" strings, so those map to result -3. A string that fails
	              // to parse only prints the exception, and callback is not called.
	              int ret = jsonRet.optInt("code", -3);
	              if (ret == 0)
	              {
	            	 String ticket = jsonRet.optString("ticket","");
	            	callback.onReceiveValue(buildTicketResult(0, "OK", ticket));
	              }
	              else
	              {
	            	  callback.onReceiveValue(buildTicketResult(-3, "Get Ticket Failed", ""));
	              }

	              return;
	              }
	              catch (Exception ex)
	              {
	                ex.printStackTrace();
	              }
	            }
	          }
	          , false));
	        }

	        // errorCode is added to the message, e.g. 5 gives "AuthFail:5" with code -2 and an
	        // empty ticket.
	        public void onAuthFail(int errorCode)
	        {
	          LogUtils.d("WxLoginProxy", "cpAuthorize onAuthFail: " + errorCode);
	          callback.onReceiveValue(buildTicketResult(-2, "AuthFail:" + errorCode, ""));
	        }
	      }, 4);
	  }
	  
	  /**
	   * Builds the {code, message, ticket} object given to partner callers. A failed put only
	   * prints its stack trace, so the object may be incomplete.
	   */
	  private JSONObject buildTicketResult(int code, String msg, String ticket)
	  {
	    JSONObject ticketObj = new JSONObject();
	    try
	    {
	      ticketObj.put("code", code);
	      ticketObj.put("message", msg);
	      ticketObj.put("ticket", ticket);
	    }
	    catch (Exception ex)
	    {
	      ex.printStackTrace();
	    }
	    return ticketObj;
	  }
	  
	/**
	 * accountInfo must be non-null, since its fields fill the request. Type 6 is checked in the
	 * reply so this anonymous callback accepts only its own ticket replies. A reply whose ret is
	 * -1 causes one token refresh and one resend; retried=true on the resend stops any second
	 * loop.
	 */
	RawWupRequest buildLoginTicketRequest(final JSONObject requestJson, final AccountInfo accountInfo, final ValueCallback<String> callback,final  boolean retried)
	  {
	    RawWupRequest ticketRequest = new RawWupRequest("LifeService", "getLoginUserTicket", new IWUPRequestCallBack()
	      {
	        public void onWUPTaskFail(WUPRequestBase request)
	        {
	    	  callback.onReceiveValue("{code: -3}");
	        }
	        
	        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response)
	        {
	          if ((request == null) || (response == null))
	          {
	        	  callback.onReceiveValue("{code: -3}");
	          }
	          else
	          {
	            // Reads the reply under "rsp", not the "stdRsp"/"stRsp" keys used by the account
	            // requests above.
	            Object responseData = response.getResponseData("rsp");
	            int type = request.getType();
	            if ((6 == type) && ((responseData instanceof GetLifeServiceLoginTicketRsp)))
	            {
	              GetLifeServiceLoginTicketRsp ticketRsp = (GetLifeServiceLoginTicketRsp)responseData;
	              // -1: token rejected, refresh it and retry once
	              if ((ticketRsp.ret == -1) && (!retried))
	              {
	                AccountServiceProxy.getInstance().refreshToken(accountInfo, new IAccountTokenRefreshListener()
	                {
	                  public void onRefreshToken(AccountInfo refreshedInfo, int resultCode)
	                    throws RemoteException
	                  {
	                  	// The resend uses whatever account the refresh returned, whatever
	                  	// resultCode says, and since retried is true the next -1 goes straight to
	                  	// the callback.
	                  	WUPTaskProxy.send(buildLoginTicketRequest(requestJson, refreshedInfo, callback,true));
	                  }
	                  
	                  // The listener is created here and passed in; no binder backs it.
	                  public IBinder asBinder()
	                  {
	                    return null;
	                  }
	                });
	              }
	              else
	              {
	                callback.onReceiveValue(ticketRsp.result);
	              }
	            }
	            else
	            {
	              callback.onReceiveValue("{code: -3}");
	            }
	          }
	        }
	      });
	    GetLifeServiceLoginTicketReq ticketReq = new GetLifeServiceLoginTicketReq();
	    ticketReq.qua2 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
	    ticketReq.guid = GuidManager.getInstance().getGuidHex();
	    ticketReq.extraParams = requestJson.toString();
	    ticketReq.qbId = accountInfo.qbId;
	    // The account id and token sent depend on the account type, through getQQorWxId and
	    // getQQorWxToken.
	    ticketReq.accountId = accountInfo.getQQorWxId();
	    ticketReq.accountToken = accountInfo.getQQorWxToken();
	    ticketReq.nickName = accountInfo.nickName;
	    ticketReq.iconUrl = accountInfo.iconUrl;
	    ticketReq.accountType = accountInfo.mType;
	    ticketReq.skey = accountInfo.skey;
	    ticketRequest.put("req", ticketReq);
	    // Type 6 must match the check in the reply handler above, or every reply is answered with
	    // "{code: -3}".
	    ticketRequest.setType((byte)6);
	    ticketRequest.setClassLoader(getClass().getClassLoader());
	    return ticketRequest;
	  }
}
