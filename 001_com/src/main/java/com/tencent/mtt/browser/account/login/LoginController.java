/*
 * Drives the account login flow: it loads a login proxy on a background thread, starts quick or
 * authorization logins through it, and brings results back to the UI thread. The listener built by
 * initLoginStateListener receives results from the proxies. For accounts where isQQAccount is true
 * it first sends a network request for a qbId and reports success only once the reply arrives;
 * other accounts are reported at once. The dispatch methods call the UI callbacks directly when
 * already on the UI thread and otherwise post them to loginHandler on the main looper. Login
 * requests made while the proxy is still loading are parked in pendingLoginAction and run when
 * loading ends; recycle detaches the listener and drops that pending work.
 */
package com.tencent.mtt.browser.account.login;

import MTT.IDCenterQBIdStruct;
import MTT.IDCenterResponseHeader;
import MTT.QBIdResponse;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.browser.account.AccountLoginBase;
import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.IWTQuickLoginProxy;
import com.tencent.mtt.browser.account.WTLoginProxyHolder;
import com.tencent.mtt.browser.account.WxLoginProxy;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.xiafan.R;

/**
 * Also acts as the callback for the qbId network request, so onWUPTaskSuccess and onWUPTaskFail
 * receive that request's outcome.
 */
public class LoginController extends AccountLoginBase
        implements IWUPRequestCallBack
{

    /**
     * Both tips are resolved once, when the class is first loaded, not on each use.
     */
    public static final String SDK_LOAD_TIP = ResourceUtils.getString(R.string.sdkLoadTip);
    public static final String SDK_LOAD_TIP_TWO = ResourceUtils.getString(R.string.sdkLoadTipTwo);
    private final int loginTextSize = ResourceUtils.getDimen(R.dimen.loginTextSize);
    /**
     * One listener is registered with both the quick-login proxy and the WxLoginProxy instance;
     * initLoginStateListener creates it at the end of the constructor.
     */
    IWTLoginStateListener loginStateListener;
    Runnable pendingLoginTask;
    Runnable pendingLoginFailTask;
    Runnable pendingCheckImageTask;
    boolean needRetryLogin;
    boolean sdkLoading;
    /**
     * When true, a successful login skips refreshing the dialog title.
     */
    public boolean isDestroyed;
    /**
     * Set by loadWtloginSdk; checkSDKLoadStatus interrupts it when loading is still running at the
     * timeout.
     */
    private Thread loadThread;
    /**
     * Bound to the main looper, so every case in handleMessage runs on the UI thread whichever
     * thread sent the message.
     */
    protected Handler loginHandler;
    /**
     * Null until loadWtloginSdk or quickLogin fetches it from WTLoginProxyHolder; quickLogin uses
     * it directly once set.
     */
    IWTQuickLoginProxy wtLoginProxy;
    /**
     * True only while the load thread runs; login requests that arrive in that window are deferred
     * into pendingLoginAction instead of starting.
     */
    boolean wtLoginLoading;
    /**
     * Receives onSdkLoaded after message 0 and onSdkTimeout after message 5, both on the main
     * thread.
     */
    public LoginCallback loginCallback;
    /**
     * Holds at most one deferred login: a newer request replaces an older one. Message 0 runs it
     * but does not clear it.
     */
    Runnable pendingLoginAction;
    /**
     * The WxLoginProxy singleton, fetched lazily by the load thread or by startLogin.
     */
    WxLoginProxy accountManager;

    public LoginController(final Context context)
    {
        super(context);
        loginStateListener = null;
        pendingLoginTask = null;
        pendingLoginFailTask = null;
        pendingCheckImageTask = null;
        needRetryLogin = true;
        sdkLoading = false;
        isDestroyed = false;
        loadThread = null;
        // 0: SDK loaded, 1: login success, 2: check image, 3: login fail, 4: SDK load check, 5: SDK load timeout
        loginHandler = new Handler(Looper.getMainLooper()) {

            // Each case unpacks what its sender packed: an AccountInfo for success, obj/arg1/data
            // for a failure, and a BitmapLoginInfo for a check image.
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 1:
                    AccountInfo accountInfo = (AccountInfo) msg.obj;
                    notifyLoginSuccess(accountInfo.qq, accountInfo);
                    break;
                case 3:
                    String str = (String) msg.obj;
                    int i = msg.arg1;
                    Bundle bundle = msg.getData();
                    showLoginFail(str, i, bundle);
                    break;
                case 2:
                    LoginController.BitmapLoginInfo b = (LoginController.BitmapLoginInfo) msg.obj;
                    showCheckImage(b.text, b.bitmap);
                    break;
                case 4:
                    checkSDKLoadStatus();
                    break;
                // The load thread sends this when it finishes even if no proxy was obtained, so
                // the pending action has to cope with a null proxy.
                case 0:
                    LogUtils.d("LoginController", (new StringBuilder("MSG_ON_WTLOGIN_DEX_SUCC ")).append(pendingLoginAction).toString());
                    if (pendingLoginAction != null)
                        pendingLoginAction.run();
                    if (loginCallback != null)
                        loginCallback.onSdkLoaded();
                    break;
                case 5:
                    if (loginCallback != null)
                        loginCallback.onSdkTimeout();
                    break;
                }
            }
        };
        wtLoginProxy = null;
        wtLoginLoading = false;
        loginCallback = null;
        pendingLoginAction = null;
        accountManager = null;
        // The listener is built last, so it exists before any proxy can be loaded and have it
        // registered.
        initLoginStateListener();
    }

    /**
     * Fires 10 seconds after the load thread starts, as message 4. If loading is still in
     * progress, it reports the timeout through message 5, interrupts the thread and shows a retry
     * dialog that cannot be cancelled. If loading has already ended, it does nothing.
     */
    protected void checkSDKLoadStatus()
    {
        LogUtils.d("LoginController", (new StringBuilder("checkSDKLoadStatus = ")).append(wtLoginLoading).toString());
        if (wtLoginLoading)
        {
            // Removing first keeps at most one timeout notice queued.
            loginHandler.removeMessages(5);
            loginHandler.sendEmptyMessage(5);
            loadThread.interrupt();
            String title = ResourceUtils.getString(R.string.retryTitle);
            String btn = ResourceUtils.getString(R.string.retryButton);
            DialogBuilder builder = new DialogBuilder();
            builder.setTitle(title);
            builder.setMessage(null);
            builder.addButton(btn, 1);
            builder.setCancelable(false);
            builder.setButtonClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    // Only the button with id 100 reacts; clicking it forwards event -7643133 to
                    // viewListener.
                    if (view.getId() == 100)
                        viewListener.onViewEvent(-7643133);
                }
            });
            AlertDialog2 dialog = builder.build();
            if (dialog != null)
                dialog.show();
        }
    }

    /**
     * Starts a load only when no proxy is held and none is loading. The thread itself raises and
     * clears wtLoginLoading, arms the timeout check, fetches both proxies, registers the shared
     * listener and finally posts message 0.
     */
    public void loadWtloginSdk()
    {
        if (wtLoginProxy == null && !wtLoginLoading)
        {
            loadThread = new Thread(new Runnable() {

                public void run()
                {
                    wtLoginLoading = true;
                    loginHandler.removeMessages(4);
                    // Arms checkSDKLoadStatus for 10000 ms later. If loading ends first,
                    // wtLoginLoading is already false when the check runs, and the check does
                    // nothing.
                    loginHandler.sendEmptyMessageDelayed(4, 10000L);
                    // The lookup may return null; the listener is registered only on a real proxy,
                    // and message 0 is posted either way.
                    wtLoginProxy = WTLoginProxyHolder.getInstance().getProxy();
                    if (wtLoginProxy != null)
                        wtLoginProxy.addWTLoginStateListener(loginStateListener);
                    if (accountManager == null)
                    {
                        accountManager = WxLoginProxy.getInstance();
                        accountManager.setLoginStateListener(loginStateListener);
                    }
                    // Cleared before message 0 is posted, so the pending action run by that
                    // message, or any new request, sees loading as finished.
                    wtLoginLoading = false;
                    loginHandler.removeMessages(0);
                    loginHandler.sendEmptyMessage(0);
                }
            }
            , "loadWtlogin");
            try
            {
                // If the thread cannot start for lack of memory, the error is swallowed.
                // wtLoginLoading was never set, so a later call can try again.
                loadThread.start();
            }
            catch (OutOfMemoryError e) { }
        }
    }

    /**
     * Has three paths. A proxy already held restarts the login at once. With no load running, the
     * proxy is fetched synchronously and the listener registered first. During a load, the request
     * is parked and replayed by message 0. Every path calls deCacelLogin before quikLogin.
     */
    @Override
    public void quickLogin()
    {
        if (wtLoginProxy != null)
        {
            wtLoginProxy.deCacelLogin();
            wtLoginProxy.quikLogin();
            return;
        }
        if (!wtLoginLoading)
        {
            wtLoginProxy = WTLoginProxyHolder.getInstance().getProxy();
            if (wtLoginProxy != null)
            {
                wtLoginProxy.addWTLoginStateListener(loginStateListener);
                wtLoginProxy.deCacelLogin();
                wtLoginProxy.quikLogin();
            }
        } else
        {
            pendingLoginAction = new Runnable() {

                public void run()
                {
                    // Checked again because the load thread may have obtained no proxy.
                    if (wtLoginProxy != null)
                    {
                        wtLoginProxy.deCacelLogin();
                        wtLoginProxy.quikLogin();
                    }
                }
            }
            ;
        }
    }

    /**
     * dispatchEvent with event 2 gets the first chance; the proxy is cancelled only when that call
     * returns false.
     */
    @Override
    public void cancelLogin()
    {
        if (!dispatchEvent(2, new Object[] {
            null
        }) && wtLoginProxy != null)
            wtLoginProxy.cancelLogin();
    }

    public void initLoginStateListener()
    {
        loginStateListener = new IWTLoginStateListener() {

            // For accounts where isQQAccount is true, success is not reported yet: requestQBId
            // fetches a qbId, and the reply path then dispatches success or failure. Other
            // accounts send account event 0x5 to the WUP service and are dispatched at once.
            public void onLoginSucc(AccountInfo accountinfo)
            {
                if (!isDestroyed)
                {
                    // A new main-looper handler posts the title refresh, so the refresh runs on
                    // the UI thread whichever thread calls back.
                    Handler localHandler = new Handler(Looper.getMainLooper());
                    localHandler.post(new Runnable() {

                        public void run()
                        {
                            refreshTitle();
                        }
                    }
                    );
                }
                LogUtils.d("LoginController", "initWTLoginStateListener onLoginSucc success!");
                if (accountinfo.isQQAccount())
                {
                    requestQBId(accountinfo);
                    String qqId = accountinfo.getQQorWxId();
                    PublicSettingManager2 s = PublicSettingManager2.getInstanceCompat(context.getApplicationContext());
                    // Resets this account's deletion flag to false on each successful login; the
                    // key is the prefix followed by the account id.
                    s.setPreferenceFlag((new StringBuilder("key_accountcenter_is_account_delete_")).append(qqId).toString(), false);

                } else
                {
                    QBContext.getInstance().getService(IWUPBusiness.class).notifyAccountEvent(0x5);
                    dispatchLoginSuccess(accountinfo);
                }
            }

            public void onShowCheckImage(String s, Bitmap bitmap)
            {
                dispatchCheckImage(s, bitmap);
            }

            public void onLoginFail(String s, int i, Bundle bundle)
            {
                dispatchLoginFail(s, i, bundle);
            }
        }
        ;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the result of UserManager.loginWithAccount and sends account event 0x6 only on
     * success. A failed cast or any exception returns false; an AndroidRuntimeException does so
     * without printing a trace.
     */
    @Override
    public boolean saveLoginData(Object data)
    {
        try
        {
            AccountInfo accountInfo = (AccountInfo)data;
            LogUtils.d("LoginController", (new StringBuilder("doSaveLoginData ")).append(accountInfo.toString()).toString());
            boolean success = UserManager.getInstance().loginWithAccount(accountInfo);
            if (success)
                QBContext.getInstance().getService(IWUPBusiness.class).notifyAccountEvent(0x6);
            return success;

        }catch (AndroidRuntimeException e){

        }catch(Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * For type 1 it also opens the window URL from resources as a new window of type 33, with
     * launch mode 0 and no extras.
     */
    @Override
    protected void onLoginTypeChanged(int i)
    {
        super.onLoginTypeChanged(i);
        if (i == 1)
        {
            String url = ResourceUtils.getString(R.string.windowUrl);
            QBContext.getInstance().getService(IFrameworkDelegate.class).
                    doLoad((new WindowRequest(url)).setWindowType(33).setLaunchMode((byte)0).setExtras((Bundle) null));
        }
    }

    /**
     * Clears base state, unregisters the shared listener from both proxies, and drops the callback
     * and any pending login. After this, late proxy results and a later message 0 reach nothing
     * here.
     */
    @Override
    public void recycle()
    {
        LogUtils.d("TAG", "AccountLoginController recyle");
        super.recycle();
        clearState();
        if (wtLoginProxy != null)
            wtLoginProxy.clearWTLoginStateListener(loginStateListener);
        if (accountManager != null)
            accountManager.setLoginStateListener((IWTLoginStateListener) null);
        loginCallback = null;
        pendingLoginAction = null;
    }

    // bit 1: QQ login available, bit 2: WeChat login available
    @Override
    public int getLoginType()
    {
        boolean qqAvailable = isQQVersionSupported(context);
        boolean wechatAvailable = isWeChatInstalled();
        int loginType = 0;
        if (qqAvailable && wechatAvailable) {
            loginType = 3;
        } else if (qqAvailable) {
            loginType = 1;
        } else if (wechatAvailable) {
            loginType = 2;
        }
        return loginType;
    }

    /**
     * Calls notifyLoginSuccess directly on the UI thread. Otherwise it posts message 1, first
     * removing any queued one, so only the latest account is delivered.
     */
    public void dispatchLoginSuccess(AccountInfo accountInfo) {
        if (isOnUiThread())
            notifyLoginSuccess(accountInfo.qq, accountInfo);
        else {
            loginHandler.removeMessages(1);
            Message msg = loginHandler.obtainMessage(1);
            msg.obj = accountInfo;
            loginHandler.sendMessage(msg);
        }

    }

    /**
     * Follows the same pattern with message 3: the tip goes in obj, the error code in arg1 and the
     * bundle as the message data. A newer failure replaces a queued one.
     */
    public void dispatchLoginFail(String tip, int errorCode, Bundle bundle) {
        if (isOnUiThread()) {
            showLoginFail(tip, errorCode, bundle);
        } else {
            loginHandler.removeMessages(3);
            Message msg = loginHandler.obtainMessage(3);
            msg.obj = tip;
            msg.arg1 = errorCode;
            msg.setData(bundle);
            loginHandler.sendMessage(msg);
        }

    }

    /**
     * Off the UI thread, text and bitmap are wrapped in a BitmapLoginInfo because a message
     * carries a single obj.
     */
    public void dispatchCheckImage(String imagePath, Bitmap bitmap) {
        if (isOnUiThread())
            showCheckImage(imagePath, bitmap);
        else {
            BitmapLoginInfo bitmapObj = new BitmapLoginInfo();
            bitmapObj.text = imagePath;
            bitmapObj.bitmap = bitmap;
            loginHandler.removeMessages(2);
            Message msg = loginHandler.obtainMessage(2);
            msg.obj = bitmapObj;
            loginHandler.sendMessage(msg);
        }

    }

    /**
     * Sends an authorization request through WxLoginProxy. A held proxy is used directly; with no
     * load running the singleton is fetched here; during a load the request is deferred to
     * pendingLoginAction. A null listener fails with code -7643123. A deferred request whose proxy
     * is still null after loading fails with -7643126.
     */
    @Override
    public void startLogin() {
        if (accountManager != null) {
            if (loginStateListener == null) {
                showLoginFail("", -7643123, null);
            } else {
                accountManager.setLoginStateListener(loginStateListener);
                accountManager.sendAuthRequest();
            }
        } else if (!wtLoginLoading) {
            if (accountManager == null) {
                accountManager = WxLoginProxy.getInstance();
                accountManager.setLoginStateListener(loginStateListener);
            }
            if (loginStateListener == null) {
                showLoginFail("", -7643123, null);
            } else {
                accountManager.setLoginStateListener(loginStateListener);
                accountManager.sendAuthRequest();
            }
        } else {
            pendingLoginAction = new Runnable() {
                public void run() {
                    if (accountManager != null) {
                        if (loginStateListener == null) {
                            showLoginFail("", -7643123, null);
                        } else {
                            accountManager.setLoginStateListener(loginStateListener);
                            accountManager.sendAuthRequest();
                        }
                    } else {
                        showLoginFail("", -7643126, null);
                    }
                }
            };
        }
    }

    /**
     * Type 0 tags the request, so the WUP callbacks route its reply to the qbId handlers. Those
     * handlers read the account back from the request's bind object.
     */
    public void requestQBId(AccountInfo accountInfo) {
        RawWupRequest request = UserManager.createQBIdRequestByQQ(accountInfo,
                this);
        request.setType((byte) 0);
        WUPTaskProxy.send(request);
    }

    /**
     * A null response is treated as failure -7643131; successful requests of any type other than 0
     * are ignored.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
        if (response == null) {
            handleQBIdFailure(request.getBindObject(), -7643131);
        } else {
            switch (request.getType()) {
                case 0:
                    handleQBIdResponse(response, request.getBindObject());
                    break;
            }
        }
    }

    /**
     * A failed type-0 request reports -7643130; a null request or any other type is ignored.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        if (request != null) {
            switch (request.getType()) {
                case 0:
                    handleQBIdFailure(request.getBindObject(), -7643130);
                    break;
            }
        }
    }

    public void onStatusChanged(int errorCode) {

    }

    /**
     * Success needs a non-null stRsp entry whose header code is 200. The returned qbId is then
     * stored on the bound account and success is dispatched. A missing entry gives -7643131 and
     * any other header code gives -7643132; the log shows -1111 when the header itself is absent.
     */
    void handleQBIdResponse(WUPResponseBase response, Object object) {
        LogUtils.d("LoginController", "onGetQBIDSuccess");
        if (response == null) {
            handleQBIdFailure(object, -7643131);
            return;
        }
        QBIdResponse qbIdResponse = (QBIdResponse) response
                .get("stRsp");
        if (qbIdResponse == null) {
            handleQBIdFailure((AccountInfo) object, -7643131);
            return;
        }
        IDCenterResponseHeader header = qbIdResponse.stRspHeader;
        if ((header != null) && (header.iCode == 200)) {
            IDCenterQBIdStruct qbIdStruct = qbIdResponse.qbIdInfo;
            AccountInfo accountInfo = (AccountInfo) object;
            accountInfo.qbId = qbIdStruct.qbId;
            LogUtils.d("LoginController", (new StringBuilder(
                    "onGetQBIDSuccess, qbIdStruct.sQBId="))
                    .append(qbIdStruct.qbId).toString());
            dispatchLoginSuccess(accountInfo);
        } else {
            LogUtils
                    .d("LoginController", (new StringBuilder("onGetQBIDFail,response="))
                            .append(header != null ? header.iCode : -1111)
                            .toString());
            handleQBIdFailure((AccountInfo) object, -7643132);
        }
    }

    /**
     * Builds the failure bundle from the error code, an empty message and the generic error tip.
     * It then dispatches the failure with the account's qq field as the tip text.
     */
    void handleQBIdFailure(Object object, int errorCode) {
        LogUtils.d("LoginController", "onGetQBIDFailed");
        AccountInfo accountInfo = (AccountInfo) object;
        Bundle bundle = new Bundle();
        bundle.putInt(ResourceUtils.getString(R.string.errorCodeKey),
                errorCode);
        bundle
                .putString(
                        ResourceUtils.getString(R.string.errorMsgKey), "");
        bundle.putString(ResourceUtils
                .getString(R.string.errorTipKey), ResourceUtils
                .getString(R.string.errorTip));
        dispatchLoginFail(accountInfo.qq, errorCode, bundle);
    }

    /**
     * False whenever the always-finish-activities setting is on or the screen mode is 3. Otherwise
     * true only when package info for the named package can be read.
     */
    public static boolean isWeChatInstalled() {
        boolean flag;
        if (!ActivityHandler.isAlwaysFinishActivities()) {
            if (ScreenUtils.getScreenMode() != 3) {
                flag = PackageUtils2.getPackageInfo(
                        "com.tencent.mm", ContextHolder.getAppContext()) != null;
            } else {
                flag = false;
            }
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * The string comparison with "4.6.0" covers single-digit majors: "5.0" passes directly. "10.2"
     * sorts lower and reaches the major-number parse, where 10 is accepted, while "4.10.0" also
     * sorts lower but its major 4 is rejected. A null context, the always-finish setting, a
     * missing package, a name with no dot, or an unparsable major all give false.
     */
    public static boolean isQQVersionSupported(Context context) {
        boolean flag = false;
        boolean flag1;
        if ((context != null) && (ActivityHandler.isAlwaysFinishActivities() == false))
        {
            PackageInfo pkgInfo = PackageUtils2.getPackageInfo("com.tencent.mobileqq", context);
            if (pkgInfo != null) {
                String verName = pkgInfo.versionName;
                if (verName.compareTo("4.6.0") >= 0) {
                    flag1 = true;
                } else {
                    // versions from 10 upward sort below "4.6.0" as strings, so compare the major number
                    int indexOfDot = verName.indexOf(".");
                    if (indexOfDot >= 0) {
                        String verString = verName.substring(0, indexOfDot);
                        try {
                            int ver = Integer.parseInt(verString);
                            if (ver >= 10) {
                                flag1 = true;
                            } else {
                                flag1 = false;
                            }
                        } catch (Exception e) {
                            flag1 = flag;
                        }
                    } else {
                        flag1 = false;
                    }
                }
            } else {
                flag1 = flag;
            }
        } else {
            flag1 = flag;
        }
        return flag1;
    }

    /**
     * Resets dialogTitle to the login title before delegating, replacing any loading title set by
     * refreshTitle.
     */
    @Override
    public void onResume() {
        dialogTitle = ResourceUtils.getString(R.string.loginTitle);
        super.onResume();
    }

    /**
     * When isWeChatInstalled is false, an error dialog is shown instead of the base dialog;
     * otherwise the title is reset as in onResume.
     */
    @Override
    public void onShow() {
        if (!isWeChatInstalled()) {
            showErrorDialog(ResourceUtils.getString(R.string.wechatMissing));
        } else {
            dialogTitle = ResourceUtils.getString(R.string.loginTitle);
            super.onShow();
        }
    }

    /**
     * Only a dialog that exists and is showing is changed, switching it to the loading title.
     */
    public void refreshTitle() {
        if ((loginDialog != null) && (loginDialog.isShowing())) {
            if ((loginDialog != null) && (loginDialog.isShowing())) {
                dialogTitle = ResourceUtils.getString(R.string.loadingTitle);
                loginDialog.setTitle(dialogTitle);
            }

        }
    }

    /**
     * Handles only request codes 1201 and 1202. Android's RESULT_OK (-1) hands the data to the
     * proxy, and RESULT_CANCELED (0) reports failure -7643123. Any other result with no data
     * reports -7643125 with the holder's generic failure tip; other results that carry data are
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == 1201)
                || (requestCode == 1202)) {
            // Read from the holder instead of wtLoginProxy, so a result is delivered even when
            // this controller holds no proxy.
            IWTQuickLoginProxy proxy = WTLoginProxyHolder.getInstance().getProxy();
            if (-1 == resultCode) {
                if (proxy != null) {
                    proxy.onQuickLoginActivityResult(requestCode, resultCode, data);
                }
            } else if (resultCode == 0) {
                if (proxy != null) {
                    proxy.callListenerLoginFail("", -7643123, null);
                }
            } else if (data == null) {
                Bundle bundle = new Bundle();
                bundle.putString(ResourceUtils.getString(R.string.errorTipKey),
                        (WTLoginProxyHolder.LOGIN_FAIL_TIP));
                if (proxy != null) {
                    proxy.callListenerLoginFail("", -7643125, bundle);
                }
            }
        }
    }

    /**
     * A single-button dialog that cannot be cancelled; the button with id 100 sends -7643136 to
     * viewListener when one is set.
     */
    private void showErrorDialog(String title) {
        String btn = ResourceUtils.getString(R.string.confirmButton);
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(title);
        builder.setMessage(null);
        builder.addButton(btn, 1);
        builder.setCancelable(false);
        builder.setButtonClickListener(new android.view.View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 100) {
                    if (viewListener != null) {
                        viewListener.onViewEvent(-7643136);
                    }

                }
            }

        });
        AlertDialog2 dialog = builder.build();
        dialog.show();
    }

    public void onSdkLoadedRefresh() {
        refreshTitle();
    }

    public void clearAccountData()
    {
        WxLoginProxy.getInstance().onLoginChooseViewActive();
    }


    /**
     * Carrier for message 2, pairing the check-image text and bitmap in the message's single obj.
     */
    public class BitmapLoginInfo
    {
        String text;
        Bitmap bitmap;


    }

    /**
     * Both methods are called on the main thread from loginHandler.
     */
    public static abstract interface LoginCallback
    {

        public abstract void onSdkLoaded();

        public abstract void onSdkTimeout();
    }
}
