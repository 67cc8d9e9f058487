/*
 * Holds timing values, a string map and a few labels as JCE tags 0 to 8, all optional on read.
 * Longs and ints are always written, while the label, map and launchType fields are skipped when
 * null. readFrom walks the same tags in ascending order and keeps the current values for any
 * missing primitives.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

public final class DurationInfo extends JceStruct {
    static Map<String, String> defaultExtra = new HashMap();

    public long startMs = 0L;
    public String label = "";
    public long durationMs = 0L;
    public long endMs = 0L;
    public int quality = 0;
    public Map<String, String> extInfo = null;
    public long loginTime = 0L;
    public String launchType = "";
    public int durationType = 0;

    static {
        // The single placeholder entry tells the reader that tag 5 has string keys and string
        // values.
        defaultExtra.put("", "");
    }

    public DurationInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.startMs, 0);
        if (null != this.label) {
            out.write(this.label, 1);
        }

        out.write(this.durationMs, 2);
        out.write(this.endMs, 3);
        out.write(this.quality, 4);
        if (null != this.extInfo) {
            out.write(this.extInfo, 5);
        }

        out.write(this.loginTime, 6);
        if (null != this.launchType) {
            out.write(this.launchType, 7);
        }

        out.write(this.durationType, 8);

    }

    @Override
    public void readFrom(JceInputStream in) {
        // Because every tag is optional, an empty stream leaves a fresh instance with zero in
        // every long and int field.
        this.startMs = in.read(this.startMs, 0, false);
        this.label = in.readString(1, false);
        this.durationMs = in.read(this.durationMs, 2, false);
        this.endMs = in.read(this.endMs, 3, false);
        this.quality = in.read(this.quality, 4, false);
        this.extInfo = (Map) in.read((Object) defaultExtra, 5, false);
        this.loginTime = in.read(this.loginTime, 6, false);
        this.launchType = in.readString(7, false);
        this.durationType = in.read(this.durationType, 8, false);
    }
}
