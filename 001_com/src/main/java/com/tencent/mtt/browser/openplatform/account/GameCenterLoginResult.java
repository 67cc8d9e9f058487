/*
 * Copies a QBGameCenterLoginResponse into a holder with public fields and renders those fields as
 * one readable string.
 */
package com.tencent.mtt.browser.openplatform.account;

import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterLoginResponse;
import com.tencent.mtt.browser.openplatform.model.ResultCode;

public class GameCenterLoginResult
{

    public int expireIn = 0;
    public String qbOpenKey = "";
    public String qbOpenId = "";
    public String refreshToken = "";
    /**
     * Starts as code -1 with an empty message. The constructor overwrites both fields of this same
     * object rather than replacing it, so the response's result must not be null.
     */
    public ResultCode result = new ResultCode(-1, "");
    public String responseSignature = "";

    /**
     * response must not be null. The string fields are taken as given, so any that are null in the
     * response stay null here.
     */
    public GameCenterLoginResult(QBGameCenterLoginResponse response)
    {
        this.expireIn = response.expireIn;
        this.qbOpenKey = response.qbOpenKey;
        this.qbOpenId = response.qbOpenId;
        this.refreshToken = response.refreshToken;
        this.result.code = response.result.code;
        this.result.message = response.result.message;
        this.responseSignature = response.responseSignature;
    }

    @Override
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("LoginGameCenterResultData [iExpireIn=").append(expireIn).append(", sQBOpenKey=").append(qbOpenKey);
        buffer.append(", sQBOpenid=").append(qbOpenId).append(", sRefreshToken=").append(refreshToken).append(", stResult=");
        // result is appended through its own toString.
        buffer.append(result).append(", sRspSig=").append(responseSignature).append("]");
        return buffer.toString();
    }
}
