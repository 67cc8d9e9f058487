package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;


/** The header of a message: who it is from. */
public final class MCHeaderInfoComponent extends JceStruct {
    public String homeUrl = "";
    public String iconUrl = "";
    public String name = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (homeUrl != null) {
            out.write(homeUrl, 0);
        }
        if (iconUrl != null) {
            out.write(iconUrl, 1);
        }
        if (name != null) {
            out.write(name, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        homeUrl = in.read(homeUrl, 0, false);
        iconUrl = in.read(iconUrl, 1, false);
        name = in.read(name, 2, false);
    }
}
