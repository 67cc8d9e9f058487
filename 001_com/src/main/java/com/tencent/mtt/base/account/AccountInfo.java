package com.tencent.mtt.base.account;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A signed-in account: a QQ account (mType 1, the default) or a WeChat account (mType 2) with its tokens.
 * expires_in holds the absolute expiry time of the access token in milliseconds.
 */
public class AccountInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_QQ = 1;
    public static final int TYPE_WX = 2;
    /** A WeChat refresh token lasts 30 days. */
    public static final long REFRESH_TOKEN_LIFE = 30L * 24 * 60 * 60 * 1000;

    public String nickName;
    public String iconUrl;
    public String qbId;
    public int mType = TYPE_QQ;
    public String qq;
    public String password;
    public String sid;
    public String stWxWeb;
    public boolean isLogined;
    public String A2;
    public String skey;
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public long refresh_token_setTime;
    public String openid;
    public String scope;
    public String sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String provilege;
    public String unionid;

    public boolean isQQAccount() {
        return mType == TYPE_QQ;
    }

    public boolean isWXAccount() {
        return mType == TYPE_WX;
    }

    /** The QQ number or WeChat open id; the empty id while signed out, since callers key their caches by it. */
    public String getQQorWxId() {
        String id = isWXAccount() ? openid : (isQQAccount() ? qq : null);
        return id == null ? "" : id;
    }

    public String getQQorWxToken() {
        if (isWXAccount()) {
            return access_token;
        }
        return isQQAccount() ? skey : null;
    }

    public String getSid() {
        return sid;
    }

    /** An account counts as signed in once it carries its QQ number or WeChat open id. */
    public boolean isLogined() {
        return !TextUtils.isEmpty(getQQorWxId());
    }

    public boolean isValidLogin() {
        return isLogined() && !TextUtils.isEmpty(getQQorWxToken());
    }

    private long expiryTime() {
        try {
            return TextUtils.isEmpty(expires_in) ? 0 : Long.parseLong(expires_in);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isAccessTokenValidate() {
        return !TextUtils.isEmpty(access_token) && expiryTime() > System.currentTimeMillis();
    }

    /** Milliseconds until the access token expires (0 once expired). */
    public long getATokenValidateTimeGap() {
        return Math.max(0, expiryTime() - System.currentTimeMillis());
    }

    public boolean isRefreshTokenValidate() {
        long now = System.currentTimeMillis();
        return !TextUtils.isEmpty(refresh_token) && refresh_token_setTime > 0
                && now - refresh_token_setTime < REFRESH_TOKEN_LIFE;
    }

    @Override
    public String toString() {
        return "AccountInfo[type=" + mType + ", id=" + getQQorWxId() + ", qbId=" + qbId + ", nick=" + nickName + "]";
    }
}
