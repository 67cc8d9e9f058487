package oicq.wlogin_sdk.request;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * Stand-in for the QQ sign-in SDK. Tickets come only from the QQ app and the sign-in server,
 * neither of which is here: quick login hands over to the QQ app when one is installed, and every
 * exchange that needs the server reports E_NO_SERVER to the listener. Accounts signed in on this
 * device are kept in memory only.
 */
public class WtloginHelper {
    /** The QQ app's answer to a quick login came back without data. */
    public static final int E_NO_RESULT = -1001;
    /** No QQ app to hand the quick login to. */
    public static final int E_NO_QQ = -1002;
    /** The sign-in server is not reachable from the stand-in. */
    public static final int E_NO_SERVER = -1000;
    public static final int QUICK_LOGIN_REQUEST = 1201;

    /** Parameters and results of a quick login through the QQ app. */
    public static class QuickLoginParam {
        public long appid;
        public int sigMap;
        public WUserSigInfo userSigInfo = new WUserSigInfo();
    }

    private static final LinkedHashMap<String, WloginLoginInfo> sAccounts = new LinkedHashMap<String, WloginLoginInfo>();

    private final Context context;
    private WtloginListener listener;
    private int imgType;

    public WtloginHelper(Context context) {
        this.context = context;
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public void SetImgType(int type) {
        this.imgType = type;
    }

    /** Opens the QQ app's quick login; its answer comes back to onQuickLoginActivityResultData. */
    public int quickLogin(Activity activity, long appid, long subAppid, String version, QuickLoginParam param) {
        Intent intent = new Intent("com.tencent.mobileqq.action.QUICK_LOGIN");
        intent.putExtra("appid", appid);
        intent.putExtra("subappid", subAppid);
        intent.putExtra("version", version);
        try {
            activity.startActivityForResult(intent, QUICK_LOGIN_REQUEST);
            return 0;
        } catch (ActivityNotFoundException | NullPointerException e) {
            return E_NO_QQ;
        }
    }

    /** The QQ app's answer must be proven at the sign-in server, which the stand-in cannot reach. */
    public int onQuickLoginActivityResultData(QuickLoginParam param, Intent data) {
        if (data == null) {
            return E_NO_RESULT;
        }
        notifyNoServer(data.getStringExtra("account"), param);
        return E_NO_SERVER;
    }

    public int GetStWithoutPasswd(String account, long appid, long subAppid, long dwDstAppPri, int sigMap, long subDstAppid, long[] subAppidList, WUserSigInfo userSigInfo, byte[][] st, byte[][] stKey) {
        if (listener != null) {
            listener.OnGetStWithoutPasswd(account, appid, subAppid, sigMap, subDstAppid, userSigInfo, E_NO_SERVER, noServer());
        }
        return E_NO_SERVER;
    }

    /** True unless the account was signed in on this device. */
    public boolean IsNeedLoginWithPasswd(String account, long appid) {
        synchronized (sAccounts) {
            return account == null || !sAccounts.containsKey(account);
        }
    }

    public boolean GetBasicUserInfo(String account, WloginSimpleInfo info) {
        WloginLoginInfo stored;
        synchronized (sAccounts) {
            stored = sAccounts.get(account);
        }
        if (stored != null) {
            info._uin = stored.mUin;
            info._img_url = stored.mFaceUrl == null ? new byte[0] : stored.mFaceUrl.getBytes();
            return true;
        }
        try {
            info._uin = Long.parseLong(account);
        } catch (Exception e) {
            info._uin = 0;
        }
        return false;
    }

    public static byte[] GetTicketSig(WUserSigInfo userSigInfo, int type) {
        return userSigInfo == null ? null : userSigInfo.tickets.get(type);
    }

    public int ClearUserLoginData(String account, long appid) {
        synchronized (sAccounts) {
            sAccounts.remove(account);
        }
        return 0;
    }

    public List<WloginLoginInfo> GetAllLoginInfo() {
        synchronized (sAccounts) {
            return new ArrayList<WloginLoginInfo>(sAccounts.values());
        }
    }

    public int CheckPictureAndGetSt(String account, byte[] code, WUserSigInfo userSigInfo) {
        if (listener != null) {
            listener.OnCheckPictureAndGetSt(account, code, userSigInfo, E_NO_SERVER, noServer());
        }
        return E_NO_SERVER;
    }

    public int RefreshPictureData(String account, WUserSigInfo userSigInfo) {
        if (listener != null) {
            listener.OnRefreshPictureData(account, userSigInfo, null, E_NO_SERVER, noServer());
        }
        return E_NO_SERVER;
    }

    /** No check picture was ever sent by a server: an empty picture. */
    public byte[] GetPictureData(String account) {
        return new byte[0];
    }

    private void notifyNoServer(String account, QuickLoginParam param) {
        if (listener != null) {
            listener.onQuickLogin(account, param, E_NO_SERVER, noServer());
        }
    }

    private static ErrMsg noServer() {
        return new ErrMsg(0, "", "sign-in server not reachable", "");
    }
}
