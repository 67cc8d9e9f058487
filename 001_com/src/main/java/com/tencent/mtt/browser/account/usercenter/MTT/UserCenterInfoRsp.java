package com.tencent.mtt.browser.account.usercenter.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * The user-centre profile: location codes and their names.
 */
public final class UserCenterInfoRsp extends JceStruct {
    public int ret = 0;
    public UserLocation location = null;
    public String regionName = "";
    public String subRegionName = "";

    public UserCenterInfoRsp() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.ret, 0);
        if (this.location != null) {
            out.write(this.location, 1);
        }
        if (this.regionName != null) {
            out.write(this.regionName, 2);
        }
        if (this.subRegionName != null) {
            out.write(this.subRegionName, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.ret = in.read(this.ret, 0, false);
        this.location = (UserLocation) in.read(cache_location, 1, false);
        this.regionName = in.readString(2, false);
        this.subRegionName = in.readString(3, false);
    }

    static UserLocation cache_location = new UserLocation();
}
