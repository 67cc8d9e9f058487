package com.tencent.mtt.browser.account.usercenter.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Region and sub-region codes of the user's location.
 */
public final class UserLocation extends JceStruct {
    public String regionCode = "";
    public String subRegionCode = "";

    public UserLocation() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.regionCode != null) {
            out.write(this.regionCode, 0);
        }
        if (this.subRegionCode != null) {
            out.write(this.subRegionCode, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.regionCode = in.readString(0, false);
        this.subRegionCode = in.readString(1, false);
    }
}
