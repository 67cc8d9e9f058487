/*
 * Overrides two request hooks: the User-Agent comes from the request's own value unless header
 * removal is on, and type 104 requests also get the app-wide agent. Response cookies are then
 * stored.
 */
package com.tencent.common.http;

import com.tencent.mtt.AppInfoHolder;

public class OkHttpCookieRequester extends OkHttpRequester {
    protected OkHttpCookieRequester(){
    }

    @Override
    protected void fillUserAgent() {
        if (mMttRequest.getUserAgent() != null && !mIsRemoveHeader) {
            mMttRequest.addHeader("User-Agent", mMttRequest.getUserAgent());
        }
        if (mMttRequest.getRequestType() == 104) {
            mMttRequest.addHeader("User-Agent", AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_USER_AGENT));
        }
    }

    @Override
    protected void setCookie() {
        // Cookies are saved only when enabled and a manager exists, keyed by the request URL.
        if (mCookieEnable && mCookieManager != null) {
            mCookieManager.setCookie(mUrl, mHttpConnection.getHeaderFields());
        }
    }
}
