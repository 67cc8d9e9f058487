/*
 * Describes a CDN location as JCE tags 0 to 5. All six are optional on read, and the string fields
 * are null-checked on write.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class AppRecommendedVideoCDNInfo extends JceStruct {
    public String host = "";
    public String path = "";
    public long expireTime = 0L;
    /**
     * This default survives decoding when tag 3 is absent, because readFrom passes the current
     * value as the fallback. For example, a new instance read from a stream holding only tags 0
     * and 1 still has timeoutMs 10000.
     */
    public int timeoutMs = 10000;
    public String url = "";
    public String backupUrl = "";

    public AppRecommendedVideoCDNInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (null != this.host) {
            out.write(this.host, 0);
        }

        if (null != this.path) {
            out.write(this.path, 1);
        }

        // expireTime and timeoutMs are primitives and are written every time, even at their
        // defaults.
        out.write(this.expireTime, 2);
        out.write(this.timeoutMs, 3);
        if (null != this.url) {
            out.write(this.url, 4);
        }

        if (null != this.backupUrl) {
            out.write(this.backupUrl, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.host = in.readString(0, false);
        this.path = in.readString(1, false);
        this.expireTime = in.read(this.expireTime, 2, false);
        this.timeoutMs = in.read(this.timeoutMs, 3, false);
        this.url = in.readString(4, false);
        this.backupUrl = in.readString(5, false);
    }
}
