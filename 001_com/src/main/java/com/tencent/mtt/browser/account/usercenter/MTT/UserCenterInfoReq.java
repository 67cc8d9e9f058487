package com.tencent.mtt.browser.account.usercenter.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks for the user-centre profile of the signed-in account.
 */
public final class UserCenterInfoReq extends JceStruct {
    public CommonUserInfo userInfo = null;

    public UserCenterInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userInfo != null) {
            out.write(this.userInfo, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userInfo = (CommonUserInfo) in.read(cache_userInfo, 0, false);
    }

    static CommonUserInfo cache_userInfo = new CommonUserInfo();
}
