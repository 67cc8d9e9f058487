package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

/** Stand-in for the QQ sign-in SDK's result listener: every result arrives here. */
public class WtloginListener {
    public void OnGetStWithPasswd(String name, long dwSrcAppId, int dwMainSigMap, long dwSubSigMap, String accountType, WUserSigInfo userSigInfo, int error, ErrMsg errMsg) {
    }

    public void OnRequestTransport(String userAccount, long sdkTransId, long appId, TransReqContext ctx, int sdkStartCount) {
    }

    public void OnRefreshPictureData(String userAccount, WUserSigInfo userSigInfo, byte[] code_token, int error, ErrMsg errMsg) {
    }

    public void OnException(ErrMsg errMsg, int dwCmdFlag, WUserSigInfo userSigInfo) {
    }

    public void OnGetStWithoutPasswd(String uin, long dwSrcAppId, long sdkRegUserAppId, int dwMainSigMap, long dwSubSigMap, WUserSigInfo userSigInfo, int error, ErrMsg errMsg) {
    }

    public void onQuickLogin(String userAccount, WtloginHelper.QuickLoginParam param, int error, ErrMsg errMsg) {
    }

    public void OnCheckPictureAndGetSt(String account, byte[] sms, WUserSigInfo userSigInfo, int error, ErrMsg errMsg) {
    }
}
