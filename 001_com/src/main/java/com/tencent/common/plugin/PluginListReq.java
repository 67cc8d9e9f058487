package com.tencent.common.plugin;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * Asks the server for the plugins it offers this client: the device (guid, QUA), what asked
 * (from) and the plugin list type.
 */
public final class PluginListReq extends JceStruct {
    public String guid = "";
    public String qua = "";
    public String from = "";
    public int type = 0;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qua != null) {
            out.write(this.qua, 1);
        }
        if (this.from != null) {
            out.write(this.from, 2);
        }
        out.write(this.type, 3);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(this.guid, 0, false);
        this.qua = in.read(this.qua, 1, false);
        this.from = in.read(this.from, 2, false);
        this.type = in.read(this.type, 3, false);
    }
}
