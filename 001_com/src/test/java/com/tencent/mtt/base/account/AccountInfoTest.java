package com.tencent.mtt.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** When an account's WeChat tokens count as valid (the rules the token refresh rests on). */
public class AccountInfoTest {
    @Test
    public void weChatTokensExpire() {
        AccountInfo wx = new AccountInfo();
        wx.access_token = "t";
        wx.expires_in = Long.toString(System.currentTimeMillis() - 1);
        assertFalse(wx.isAccessTokenValidate());
        assertEquals(0, wx.getATokenValidateTimeGap());
        wx.expires_in = Long.toString(System.currentTimeMillis() + 60000);
        assertTrue(wx.isAccessTokenValidate());

        wx.refresh_token = "r";
        assertFalse(wx.isRefreshTokenValidate());
        wx.refresh_token_setTime = System.currentTimeMillis() - AccountInfo.REFRESH_TOKEN_LIFE - 1;
        assertFalse(wx.isRefreshTokenValidate());
        wx.refresh_token_setTime = System.currentTimeMillis();
        assertTrue(wx.isRefreshTokenValidate());
    }
}
