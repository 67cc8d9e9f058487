package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

/** The caller's identity sent with most WUP requests. */
public final class UserBase extends JceStruct {
    public byte[] guid = null;
    public String qua = "";
    public String lc = "";
    public String channelId = "";
    public String activeChannel = "";
    public String userName = "";
    public int clientType = 0;
    public byte[] ipAddress = null;
    public String apn = "";
    public String apnName = "";
    public String deviceId = "";
    public String deviceInfo = "";
    public int platformType = 0;
    public String activeChannelId = "";
    public String imsi = "";
    public String hardwareId = "";

    public UserBase() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.qua != null) {
            out.write(this.qua, 1);
        }
        if (this.lc != null) {
            out.write(this.lc, 2);
        }
        if (this.channelId != null) {
            out.write(this.channelId, 3);
        }
        if (this.activeChannel != null) {
            out.write(this.activeChannel, 4);
        }
        if (this.userName != null) {
            out.write(this.userName, 5);
        }
        out.write(this.clientType, 6);
        if (this.ipAddress != null) {
            out.write(this.ipAddress, 7);
        }
        if (this.apn != null) {
            out.write(this.apn, 8);
        }
        if (this.apnName != null) {
            out.write(this.apnName, 9);
        }
        if (this.deviceId != null) {
            out.write(this.deviceId, 10);
        }
        if (this.deviceInfo != null) {
            out.write(this.deviceInfo, 11);
        }
        out.write(this.platformType, 12);
        if (this.activeChannelId != null) {
            out.write(this.activeChannelId, 13);
        }
        if (this.imsi != null) {
            out.write(this.imsi, 14);
        }
        if (this.hardwareId != null) {
            out.write(this.hardwareId, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.read(cache_guid, 0, false);
        this.qua = in.readString(1, false);
        this.lc = in.readString(2, false);
        this.channelId = in.readString(3, false);
        this.activeChannel = in.readString(4, false);
        this.userName = in.readString(5, false);
        this.clientType = in.read(this.clientType, 6, false);
        this.ipAddress = in.read(cache_ipAddress, 7, false);
        this.apn = in.readString(8, false);
        this.apnName = in.readString(9, false);
        this.deviceId = in.readString(10, false);
        this.deviceInfo = in.readString(11, false);
        this.platformType = in.read(this.platformType, 12, false);
        this.activeChannelId = in.readString(13, false);
        this.imsi = in.readString(14, false);
        this.hardwareId = in.readString(15, false);
    }

    static byte[] cache_guid = new byte[] { 0 };
    static byte[] cache_ipAddress = new byte[] { 0 };
}
