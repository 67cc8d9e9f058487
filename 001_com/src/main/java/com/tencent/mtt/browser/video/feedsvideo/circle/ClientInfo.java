/*
 * Carries the client's app, device, network and OS details as a Jce struct keyed by tags 0 to 10.
 * readFrom and writeTo walk the same tag sequence, so adding a field means giving it a fresh tag
 * in both methods and a default in the constructor.
 */
package com.tencent.mtt.browser.video.feedsvideo.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

public final class ClientInfo extends JceStruct
{
    static int count = 0;

    public String androidId;
    public String appId;
    public String appVersion;
    public String brand;
    public String deviceId;
    public String imei;
    public int netType;
    public int osVersion;
    public int platformType;
    public String model;
    public long timestamp;

    /**
     * Every string starts empty and every number at zero, so a freshly built instance writes all
     * eleven tags.
     */
    public ClientInfo()
    {
        this.appId = "";
        this.appVersion = "";
        this.deviceId = "";
        this.platformType = 0;
        this.netType = 0;
        this.imei = "";
        this.androidId = "";
        this.osVersion = 0;
        this.model = "";
        this.brand = "";
        this.timestamp = 0;
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Tags 0 to 2 (app id, version, device id) are required; the rest are optional, and the
        // numeric ones fall back to the current field value when their tag is absent.
        this.appId = paramJceInputStream.readString(0, true);
        this.appVersion = paramJceInputStream.readString(1, true);
        this.deviceId = paramJceInputStream.readString(2, true);
        this.platformType = paramJceInputStream.read(this.platformType, 3, false);
        this.netType = paramJceInputStream.read(this.netType, 4, false);
        this.imei = paramJceInputStream.readString(5, false);
        this.androidId = paramJceInputStream.readString(6, false);
        this.osVersion = paramJceInputStream.read(this.osVersion, 7, false);
        this.model = paramJceInputStream.readString(8, false);
        this.brand = paramJceInputStream.readString(9, false);
        this.timestamp = paramJceInputStream.read(this.timestamp, 10, false);
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        paramJceOutputStream.write(this.appId, 0);
        paramJceOutputStream.write(this.appVersion, 1);
        paramJceOutputStream.write(this.deviceId, 2);
        paramJceOutputStream.write(this.platformType, 3);
        paramJceOutputStream.write(this.netType, 4);
        // Optional strings are written only when non-null, whereas the int and long fields are
        // always emitted.
        if (this.imei != null)
            paramJceOutputStream.write(this.imei, 5);
        if (this.androidId != null)
            paramJceOutputStream.write(this.androidId, 6);
        paramJceOutputStream.write(this.osVersion, 7);
        if (this.model != null)
            paramJceOutputStream.write(this.model, 8);
        if (this.brand != null)
            paramJceOutputStream.write(this.brand, 9);
        paramJceOutputStream.write(this.timestamp, 10);
    }
}
