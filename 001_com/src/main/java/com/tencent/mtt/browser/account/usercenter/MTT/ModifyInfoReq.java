package com.tencent.mtt.browser.account.usercenter.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes profile fields (field id to value) of the signed-in account.
 */
public final class ModifyInfoReq extends JceStruct {
    public Map<Integer, String> modifyInfo = null;
    public CommonUserInfo userInfo = null;

    public ModifyInfoReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.modifyInfo != null) {
            out.write(this.modifyInfo, 0);
        }
        if (this.userInfo != null) {
            out.write(this.userInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.modifyInfo = in.readMap(cache_modifyInfo, 0, false);
        this.userInfo = (CommonUserInfo) in.read(cache_userInfo, 1, false);
    }

    static HashMap<Integer, String> cache_modifyInfo = new HashMap<Integer, String>();
    static {
        cache_modifyInfo.put(Integer.valueOf(0), "");
    }
    static CommonUserInfo cache_userInfo = new CommonUserInfo();
}
