package com.tencent.mtt.browser.push.facade;

import MTT.TokenFeatureRsp;

/**
 * Holds one token's fields; callback receives the TokenFeatureRsp for this request.
 */
public class TokenFeatureRequest {
    public String tokenName;
    public String tokenValue;
    public String tokenExtra;
    public int tokenCode;

    public TokenCallback callback;
    public static interface TokenCallback {
        public void onTokenFeature(TokenFeatureRsp rsp);
    }

}
