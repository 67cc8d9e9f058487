package com.tencent.common.plugin;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/**
 * One plugin the server offers: its package, title and icon (for menus), the download URL with
 * its md5, version and size, and the extension (content type) it opens.
 */
public final class PluginItem extends JceStruct {
    public String packageName = "";
    public String title = "";
    public String iconUrl = "";
    public String url = "";
    public String md5 = "";
    public String version = "";
    public String packageSize = "";
    public String ext = "";

    @Override
    public void writeTo(JceOutputStream out) {
        String[] values = {packageName, title, iconUrl, url, md5, version, packageSize, ext};
        for (int tag = 0; tag < values.length; tag++) {
            if (values[tag] != null) {
                out.write(values[tag], tag);
            }
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.packageName = in.read(this.packageName, 0, false);
        this.title = in.read(this.title, 1, false);
        this.iconUrl = in.read(this.iconUrl, 2, false);
        this.url = in.read(this.url, 3, false);
        this.md5 = in.readString(4, false);
        this.version = in.read(this.version, 5, false);
        this.packageSize = in.read(this.packageSize, 6, false);
        this.ext = in.read(this.ext, 7, false);
    }
}
