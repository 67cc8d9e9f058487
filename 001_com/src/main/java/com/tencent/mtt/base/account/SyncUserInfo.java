package com.tencent.mtt.base.account;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A user record in the format of older versions, read once to move it into {@link AccountInfo}.
 */
public class SyncUserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String nickName;
    public String iconUrl;
    public String qbId;
    public int mType;
    public String qq;
    public String password;
    public String sid;
    public String stWxWeb;
    public boolean isLogined;
    public boolean isVisibled;
    public String A2;
    public String skey;
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String provilege;
    public String unionid;

    public String getQQorWxId() {
        return mType == AccountInfo.TYPE_WX ? openid : qq;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getQQorWxId());
    }
}
