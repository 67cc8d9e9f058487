package oicq.wlogin_sdk.sharemem;

/** Stand-in for the QQ sign-in SDK's record of an account signed in on this device. */
public class WloginLoginInfo {
    public String mAccount;
    public long mUin;
    public long mAppid;
    public String mFaceUrl;
    public long mCreateTime;
    public int mType;
    public long mLoginBitmap;

    public WloginLoginInfo(String account, long uin, long appid, String faceUrl, long createTime, int type, long loginBitmap) {
        this.mAccount = account;
        this.mUin = uin;
        this.mAppid = appid;
        this.mFaceUrl = faceUrl;
        this.mCreateTime = createTime;
        this.mType = type;
        this.mLoginBitmap = loginBitmap;
    }
}
