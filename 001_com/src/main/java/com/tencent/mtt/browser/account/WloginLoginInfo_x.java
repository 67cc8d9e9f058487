package com.tencent.mtt.browser.account;

/** A QQ account signed in on this device, as the QQ sign-in SDK lists it. */
public class WloginLoginInfo_x {
    public String mAccount;
    public long mUin;
    public long mAppid;
    public String mFaceUrl;
    public long mCreateTime;
    public int mType;
    public long mLoginBitmap;

    public WloginLoginInfo_x(String account, long uin, long appid, String faceUrl, long createTime, int type, long loginBitmap) {
        this.mAccount = account;
        this.mUin = uin;
        this.mAppid = appid;
        this.mFaceUrl = faceUrl;
        this.mCreateTime = createTime;
        this.mType = type;
        this.mLoginBitmap = loginBitmap;
    }
}
