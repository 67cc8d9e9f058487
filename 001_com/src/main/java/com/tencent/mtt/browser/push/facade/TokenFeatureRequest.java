/*
 * Holds a token feature request. Its TokenCallback receives the TokenFeatureRsp result.
 */
package com.tencent.mtt.browser.push.facade;

import MTT.TokenFeatureRsp;

public class TokenFeatureRequest {
    public String url;
    public String feature;
    public String uid;
    public int businessId;

    public TokenCallback callback;
    public static interface TokenCallback {
        public void onResult(TokenFeatureRsp rsp);
    }

}
