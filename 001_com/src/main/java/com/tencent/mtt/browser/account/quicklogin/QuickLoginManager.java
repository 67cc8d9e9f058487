/*
 * Wraps the login SDK helper as a lazily created singleton that starts quick, password-free and
 * picture-check logins and turns the SDK's asynchronous callbacks into calls on registered
 * IWTLoginStateListener objects. init must store the context and IWtloginCallBack before the first
 * getInstance, because the constructor builds the helper from that static context. Requests go out
 * through helper calls. Results come back through the one WtloginListener built in setupListener,
 * which routes success to onTicketsReceived, a picture check to fetchCheckPicture and
 * notifyCheckImage, and other codes to reportLoginFail. Every add, remove and broadcast on the
 * listener list holds lock.
 */
package com.tencent.mtt.browser.account.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.IWtloginCallBack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import oicq.wlogin_sdk.request.TransReqContext;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;
import com.tencent.xiafan.R;

public class QuickLoginManager {
    private static QuickLoginManager instance = null;
    /**
     * Used as the app id in every helper request here, and in exchangeTickets also as the source
     * app id.
     */
    public static final long fastLoginAppId = AccountConst.QQ_FAST_LOGIN_APPID;

    private WtloginHelper helper = null;
    private WtloginListener loginListener = null;
    private int loginFlags = 0x0000;

    private ArrayList<IWTLoginStateListener> listeners = null;
    private Object lock = new Object();

    private boolean paused = false;

    private byte[] sigBufferA = null;
    private byte[] sigBufferB = null;

    /**
     * Starts true but the constructor overwrites it with setupHelper's result. When setup failed,
     * the methods that check it return false, an empty string or null, or do nothing, instead of
     * calling the helper.
     */
    private boolean initialized = true;

    /**
     * Bundle keys for failure details, read once from string resources when the singleton is
     * built. Listeners must look values up under the same resource strings.
     */
    private String keyResultType = ResourceUtils.getString(R.string.ShareItem);
    private String keyResultTitle = ResourceUtils.getString(R.string.gameName);
    private String keyResultMessage = ResourceUtils.getString(R.string.ShareItemBase);
    private String keyResultOther = ResourceUtils.getString(R.string.payItem);

    private String loginFailMsg = null;
    /**
     * justifyMsg becomes the failure message when a check picture cannot be decoded.
     */
    private String justifyMsg = null;

    protected static Context context = null;
    protected static IWtloginCallBack callBack = null;

    private QuickLoginManager() {
        initialized = setupHelper();
    }

    public static void init(Context context, IWtloginCallBack callBack) {
        QuickLoginManager.context = context;
        QuickLoginManager.callBack = callBack;
    }

    /**
     * Creates the manager on the first call, which runs setupHelper, so init must already have
     * supplied the context.
     */
    public static QuickLoginManager getInstance() {
        if (instance == null) {
            instance = new QuickLoginManager();
        }

        return instance;
    }

    private boolean setupHelper() {
        boolean isSetupSucc = false;

        try {
            // The listener is built first so that helper.SetListener below receives it rather than
            // null.
            setupListener();

            synchronized (lock) {
                listeners = new ArrayList<IWTLoginStateListener>();
            }

            helper = new WtloginHelper(context);
            helper.SetListener(loginListener);
            helper.SetImgType(5);

            util.LOGCAT_OUT = false;

            // The three bits combine to 0x1060, the same value as sigMap in buildQuickLoginParam
            // (64 + 32 + 4096 = 4192).
            this.loginFlags |= 0x40;

            this.loginFlags |= 0x20;

            this.loginFlags |= 0x1000;

            isSetupSucc = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSetupSucc;
    }

    private WtloginHelper.QuickLoginParam buildQuickLoginParam() {
        WtloginHelper.QuickLoginParam qlp = new WtloginHelper.QuickLoginParam();
        qlp.appid = fastLoginAppId;
        // 0x40 | 0x20 | 0x1000
        qlp.sigMap = 4192;
        return qlp;
    }

    public void setLoginFailMsg(String failMsg) {
        loginFailMsg = failMsg;
    }

    public void setJustifyMsg(String failMsg) {
        justifyMsg = failMsg;
    }

    /**
     * Ignores null and compares by identity, so one object is registered at most once. Distinct
     * objects that are equal are both kept.
     */
    public void addListener(IWTLoginStateListener listener) {
        if (listener != null) {
            synchronized (lock) {
                Iterator<IWTLoginStateListener> iter = listeners.iterator();
                while (iter.hasNext()) {
                    if (iter.next() == listener) {
                        return;
                    }

                }

                listeners.add(listener);
            }
        }
    }

    /**
     * Removes by equals. The null check covers a setup that failed before the list was created.
     */
    public void removeListener(IWTLoginStateListener listener) {
        synchronized (lock) {
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Launches quick login from the activity that ActivityHandler records, using an empty param.
     * The Intent returned to that activity is parsed later by onActivityResult.
     */
    public void quickLogin() {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        helper.quickLogin(ActivityHandler.getInstance().getRecordActivity(), fastLoginAppId, 1, "1.2", param);
    }

    /**
     * Returns silently, with no listener notified, for null or whitespace-only accounts and for
     * accounts that need a password. Otherwise the result arrives asynchronously in
     * OnGetStWithoutPasswd.
     */
    public void exchangeTickets(String userAccount) {
        if (isEmptyString(userAccount)) {
            return;
        }

        if (isNeedLoginWithPassword(userAccount)) {
            return;
        }

        WUserSigInfo userSigInfo = new WUserSigInfo();
        WtloginHelper.QuickLoginParam param = buildQuickLoginParam();
        // Requests the same three signatures as quick login (sigMap 4192), which are the ones
        // onTicketsReceived reads.
        helper.GetStWithoutPasswd(userAccount, fastLoginAppId, fastLoginAppId, 1000L, param.sigMap, 1, null, userSigInfo, (byte[][]) null, (byte[][]) null);
    }

    // 是否是已有账号，输入密码登录
    public boolean isNeedLoginWithPassword(String userAccount) {
        // Returns false when setup failed instead of asking the helper.
        return !initialized ? false : helper.IsNeedLoginWithPasswd(userAccount, fastLoginAppId);
    }

    /**
     * A decoded picture goes to each non-null listener's onShowCheckImage. A null bitmap becomes a
     * failure with an empty account, code -7643127, and justifyMsg under the message key.
     */
    void notifyCheckImage(String userAccount, Bitmap bitmap) {
        if (!initialized)
            return;

        if (bitmap != null) {
            synchronized (lock) {
                for (IWTLoginStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onShowCheckImage(userAccount, bitmap);
                    }
                }
            }
        } else {
            Bundle userData = new Bundle();
            userData.putString(keyResultMessage, justifyMsg);
            notifyLoginFail("", -7643127, userData);
        }
    }

    /**
     * Public so the proxy can broadcast failures too. Null entries are skipped.
     */
    public void notifyLoginFail(String userAccount, int resultCode, Bundle userData) {
        synchronized (lock) {
            // The list is walked while lock is held, so a listener that adds or removes listeners
            // from inside this callback changes the list mid-loop.
            for (IWTLoginStateListener listener : listeners) {
                if (listener != null) {
                    listener.onLoginFail(userAccount, resultCode, userData);
                }
            }
        }
    }

    /**
     * A NoSuchMethodError from a listener is printed and ends the broadcast, so listeners later in
     * the list are not told.
     */
    private void notifyLoginSucc(AccountInfo accountInfo) {
        try {
            synchronized (lock) {
                for (IWTLoginStateListener listener : listeners) {
                    if (listener != null) {
                        listener.onLoginSucc(accountInfo);
                    }
                }
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up cached basic info for the account and decodes the nickname bytes as UTF-8. Returns
     * an empty string if setup failed or decoding throws.
     */
    public String getUserNickName(String userAccount) {
        String qqNick = "";
        if (!initialized)
            return qqNick;

        WloginSimpleInfo info = new WloginSimpleInfo();
        helper.GetBasicUserInfo(userAccount, info);

        try {
            qqNick = new String(info._nick, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return qqNick;
    }

    private void setupListener() {
        // 返回码 0 为成功，2 为需要验证图片
        loginListener = new WtloginListener() {
            @Override
            public void OnGetStWithPasswd(String name, long dwSrcAppId, int dwMainSigMap, long dwSubSigMap, String accountType, WUserSigInfo userSigInfo, int error, ErrMsg errMsg) {
                // This is the same three-way branch as OnGetStWithoutPasswd and
                // OnCheckPictureAndGetSt: tickets, a picture check, or a failure with errMsg
                // copied into the Bundle.
                if (error == 0) {
                    onTicketsReceived(name, userSigInfo);
                } else if (error == 2) {
                    Bitmap bitmap = fetchCheckPicture(name);
                    notifyCheckImage(name, bitmap);
                } else {
                    Bundle userData = new Bundle();
                    userData.putInt(keyResultType, errMsg.getType());
                    userData.putString(keyResultTitle, errMsg.getTitle());
                    userData.putString(keyResultMessage, errMsg.getMessage());
                    userData.putString(keyResultOther, errMsg.getOtherinfo());
                    reportLoginFail(name, error, userData);
                }
            }

            @Override
            public void OnRequestTransport(String userAccount, long sdkTransId, long appId, TransReqContext ctx, int sdkStartCount) {
            }

            @Override
            public void OnRefreshPictureData(String userAccount, WUserSigInfo userSigInfo, byte[] code_token, int error, ErrMsg errMsg) {
                // Ignores error and always re-reads the picture from the helper.
                Bitmap bitmap = fetchCheckPicture(userAccount);
                notifyCheckImage(userAccount, bitmap);
            }

            @Override
            public void OnException(ErrMsg errMsg, int dwCmdFlag, WUserSigInfo userSigInfo) {
                LogUtils.e("WTQuikLogin", "quickLogin OnException errMsg:" + errMsg + " cmd:" + dwCmdFlag);
                Bundle userData = new Bundle();
                userData.putInt(keyResultType, errMsg.getType());
                userData.putString(keyResultTitle, errMsg.getTitle());
                userData.putString(keyResultMessage, errMsg.getMessage());
                userData.putString(keyResultOther, errMsg.getOtherinfo());
                if (userSigInfo != null) {
                    reportLoginFail(userSigInfo.uin, dwCmdFlag, userData);
                } else {
                    reportLoginFail("999999", dwCmdFlag, userData);
                }
            }

            @Override
            public void OnGetStWithoutPasswd(String uin, long dwSrcAppId, long sdkRegUserAppId, int dwMainSigMap, long dwSubSigMap, WUserSigInfo userSigInfo, int error, ErrMsg errMsg) {
                if (error == 0) {
                    LogUtils.d("WTQuikLogin", "onQuickLogin OnGetStWithoutPasswd userAccount:" + uin + " success.");
                    onTicketsReceived(uin, userSigInfo);
                } else if (error == 2) {
                    LogUtils.d("WTQuikLogin", "onQuickLogin OnGetStWithoutPasswd userAccount:" + uin + " S_GET_IMAGE.");
                    Bitmap bitmap = fetchCheckPicture(uin);
                    notifyCheckImage(uin, bitmap);
                } else {
                    LogUtils.d("WTQuikLogin", "onQuickLogin OnGetStWithoutPasswd userAccount:" + uin + " ret:" + error);
                    Bundle userData = new Bundle();
                    userData.putInt(keyResultType, errMsg.getType());
                    userData.putString(keyResultTitle, errMsg.getTitle());
                    userData.putString(keyResultMessage, errMsg.getMessage());
                    userData.putString(keyResultOther, errMsg.getOtherinfo());
                    reportLoginFail(uin, error, userData);
                }
            }

            @Override
            public void onQuickLogin(String userAccount, WtloginHelper.QuickLoginParam param, int error, ErrMsg errMsg) {
                if (error != 0) {
                    LogUtils.d("WTQuikLogin", "onQuickLogin result ret:" + error);

                    String msg = errMsg.getMessage();
                    // For codes the SDK marks as kick, the stored login data for the account is
                    // cleared and the message becomes the relogin resource string. Other failures
                    // keep the SDK message.
                    if (util.shouldKick(error)) {
                        helper.ClearUserLoginData(userAccount, fastLoginAppId);
                        LogUtils.d("WTQuikLogin", "onQuickLogin result clear and login again!");
                        msg = ResourceUtils.getString(R.string.reloginMessage);
                    } else {
                        LogUtils.d("WTQuikLogin", "onQuickLogin result clear and retry!");
                    }
                    LogUtils.d("WTQuikLogin", "onQuickLogin result fail getType:" + errMsg.getType() + "  getPageTitle:" + errMsg.getTitle() + " getMessage:" + errMsg.getMessage() + " getOtherinfo:" + errMsg.getOtherinfo());
                    Bundle userData = new Bundle();
                    userData.putInt(keyResultType, errMsg.getType());
                    userData.putString(keyResultTitle, errMsg.getTitle());
                    userData.putString(keyResultMessage, msg);
                    userData.putString(keyResultOther, errMsg.getOtherinfo());
                    reportLoginFail(userAccount, error, userData);
                } else {
                    // The tickets come from the userSigInfo that the SDK filled into param.
                    onTicketsReceived(userAccount, param.userSigInfo);
                }
            }

            @Override
            public void OnCheckPictureAndGetSt(String account, byte[] sms, WUserSigInfo userSigInfo, int error, ErrMsg errMsg) {
                if (error == 0) {
                    onTicketsReceived(account, userSigInfo);
                } else if (error == 2) {
                    Bitmap bitmap = fetchCheckPicture(account);
                    notifyCheckImage(account, bitmap);
                } else {
                    Bundle userData = new Bundle();
                    userData.putInt(keyResultType, errMsg.getType());
                    userData.putString(keyResultTitle, errMsg.getTitle());
                    userData.putString(keyResultMessage, errMsg.getMessage());
                    userData.putString(keyResultOther, errMsg.getOtherinfo());
                    reportLoginFail(account, error, userData);
                }
            }
        };

    }

    /**
     * Builds AccountInfo from the cached basic info plus three ticket signatures, then passes it
     * to every listener. The bit values 64, 4096 and 32 are the ones requested in sigMap 4192.
     */
    public void onTicketsReceived(String name, WUserSigInfo userSigInfo) {
        WloginSimpleInfo info = new WloginSimpleInfo();
        helper.GetBasicUserInfo(name, info);
        byte[] stype = WtloginHelper.GetTicketSig(userSigInfo, 64);
        byte[] skey = WtloginHelper.GetTicketSig(userSigInfo, 4096);
        byte[] d2key = WtloginHelper.GetTicketSig(userSigInfo, 32);

        AccountInfo accountInfo = new AccountInfo();
        accountInfo.qq = String.valueOf(info._uin);
        accountInfo.nickName = new String(info._nick);
        accountInfo.stWxWeb = util.buf_to_string(d2key);
        accountInfo.skey = new String(skey);
        accountInfo.A2 = util.buf_to_string(stype);
        accountInfo.iconUrl = new String(info._img_url);

        if (info._gender != null && info._gender.length > 0) {
            // Stores the first gender byte as decimal text, so byte 1 becomes "1". A null or empty
            // array leaves sex unset.
            accountInfo.sex = String.valueOf(info._gender[0]);
        }

        notifyLoginSucc(accountInfo);
    }

    /**
     * Every SDK failure callback goes through here to notifyLoginFail.
     */
    public void reportLoginFail(String userAccount, int resultCode, Bundle userData) {
        notifyLoginFail(userAccount, resultCode, userData);
    }

    public ArrayList<WloginLoginInfo> getLoginUsers() {
        if (!initialized)
            return null;

        // The cast expects the helper to return an ArrayList. A null result is passed through
        // unsorted.
        ArrayList<WloginLoginInfo> retulList = (ArrayList<WloginLoginInfo>) helper.GetAllLoginInfo();
        if (retulList != null) {
            // 按创建时间的字符串形式降序排列
            Collections.sort(retulList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByCreateTime((WloginLoginInfo) o1, (WloginLoginInfo) o2);
                }

                public int compareByCreateTime(WloginLoginInfo item1, WloginLoginInfo item2) {
                    // Compares decimal text, not numbers. With equal digit counts 1700 comes
                    // before 1500, but "9" comes before "10" because '9' is greater than '1'.
                    String a = String.valueOf(item1.mCreateTime);
                    String b = String.valueOf(item2.mCreateTime);
                    return b.compareTo(a);
                }
            });
        }
        return retulList;
    }

    /**
     * Sends the user's answer as bytes in the platform default charset. The outcome arrives in
     * OnCheckPictureAndGetSt.
     */
    public void checkPicture(String userAccount, String checkCode) {
        WUserSigInfo userSigInfo = new WUserSigInfo();
        helper.CheckPictureAndGetSt(userAccount, checkCode.getBytes(), userSigInfo);
    }

    /**
     * The new picture is delivered through OnRefreshPictureData, which fetches it and calls
     * notifyCheckImage.
     */
    public void refreshCheckPicture(String userAccount) {
        WUserSigInfo userSigInfo = new WUserSigInfo();
        helper.RefreshPictureData(userAccount, userSigInfo);
    }

    /**
     * Tells the host callback first, if there is one, then clears the SDK's stored data for the
     * account under this app id. Does nothing if setup failed.
     */
    public void deleteUserAccount(String userAccount) {
        if (!initialized)
            return;

        if (callBack != null) {
            callBack.deleteUser(userAccount);
        }

        helper.ClearUserLoginData(userAccount, fastLoginAppId);
    }

    /**
     * Decodes the picture bytes the helper holds for the account. BitmapFactory returns null for
     * data it cannot decode, and notifyCheckImage turns that into a failure.
     */
    public Bitmap fetchCheckPicture(String userAccount) {
        byte[] picData = helper.GetPictureData(userAccount);
        return BitmapFactory.decodeByteArray(picData, 0, picData.length);
    }

    public void pauseLogin() {
        paused = true;
    }

    public void resumeLogin() {
        paused = false;
    }

    public boolean canUseFastLogin() {
        return true;
    }

    /**
     * True for null, empty or whitespace-only text, for example "  ".
     */
    private static boolean isEmptyString(String strValue) {
        if (strValue == null || "".equals(strValue.trim())) {
            return true;
        }
        return false;
    }

    /**
     * Parses the returned Intent with the same sigMap as the other requests and returns the
     * helper's code unchanged. -1001 is only logged.
     */
    public int onActivityResult(int requestCode, int resultCode, Intent data) {
        // 解析QQ快速登录返回信息
        int qqRet = helper.onQuickLoginActivityResultData(buildQuickLoginParam(), data);
        if (qqRet == -1001)
            LogUtils.d("WTQuikLogin", "onQuickLoginActivityResult ret:" + qqRet);
        return qqRet;
    }

}
