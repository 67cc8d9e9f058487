package com.tencent.mtt.base.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Which id and token an account uses, and when its WeChat tokens count as valid. */
public class AccountInfoTest {
    @Test
    public void qqAndWeChatIdsAndTokenExpiry() {
        AccountInfo qq = new AccountInfo();
        qq.mType = AccountInfo.TYPE_QQ;
        qq.qq = "10001";
        qq.skey = "k";
        assertEquals("10001", qq.getQQorWxId());
        assertTrue(qq.isValidLogin());

        AccountInfo wx = new AccountInfo();
        wx.mType = AccountInfo.TYPE_WX;
        wx.openid = "o";
        wx.access_token = "t";
        wx.expires_in = Long.toString(System.currentTimeMillis() - 1);
        assertTrue(wx.isLogined());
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
        assertFalse(new AccountInfo().isLogined());
    }
}
