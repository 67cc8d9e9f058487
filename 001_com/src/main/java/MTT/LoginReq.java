package MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.HashMap;

/** Device login request (login/login). */
public final class LoginReq extends JceStruct {
    public UserBase userBase = null;
    public byte[] guid = null;
    public byte[] vcrypt = null;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int loginMode = 0;
    public int loginFlag = 0;
    public String osVersion = "";
    public String factoryChannelId = "";
    public byte loginType = 0;
    public HashMap<String, String> extraData = null;
    public String installer = "";
    public String preBuild = "";
    public String qimei = "";
    public String screenInfo = "";
    public String channelPos = "";
    public String auth = "";

    public LoginReq() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userBase != null) {
            out.write(this.userBase, 0);
        }
        if (this.guid != null) {
            out.write(this.guid, 1);
        }
        if (this.vcrypt != null) {
            out.write(this.vcrypt, 2);
        }
        out.write(this.screenWidth, 3);
        out.write(this.screenHeight, 4);
        out.write(this.loginMode, 5);
        out.write(this.loginFlag, 6);
        if (this.osVersion != null) {
            out.write(this.osVersion, 7);
        }
        if (this.factoryChannelId != null) {
            out.write(this.factoryChannelId, 8);
        }
        out.write(this.loginType, 9);
        if (this.extraData != null) {
            out.write(this.extraData, 10);
        }
        if (this.installer != null) {
            out.write(this.installer, 11);
        }
        if (this.preBuild != null) {
            out.write(this.preBuild, 12);
        }
        if (this.qimei != null) {
            out.write(this.qimei, 13);
        }
        if (this.screenInfo != null) {
            out.write(this.screenInfo, 14);
        }
        if (this.channelPos != null) {
            out.write(this.channelPos, 15);
        }
        if (this.auth != null) {
            out.write(this.auth, 16);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userBase = (UserBase) in.read(cache_userBase, 0, false);
        this.guid = in.read(cache_guid, 1, false);
        this.vcrypt = in.read(cache_vcrypt, 2, false);
        this.screenWidth = in.read(this.screenWidth, 3, false);
        this.screenHeight = in.read(this.screenHeight, 4, false);
        this.loginMode = in.read(this.loginMode, 5, false);
        this.loginFlag = in.read(this.loginFlag, 6, false);
        this.osVersion = in.readString(7, false);
        this.factoryChannelId = in.readString(8, false);
        this.loginType = in.read(this.loginType, 9, false);
        this.extraData = in.readMap(cache_extraData, 10, false);
        this.installer = in.readString(11, false);
        this.preBuild = in.readString(12, false);
        this.qimei = in.readString(13, false);
        this.screenInfo = in.readString(14, false);
        this.channelPos = in.readString(15, false);
        this.auth = in.readString(16, false);
    }

    static UserBase cache_userBase = new UserBase();
    static byte[] cache_guid = new byte[] { 0 };
    static byte[] cache_vcrypt = new byte[] { 0 };
    static HashMap<String, String> cache_extraData = new HashMap<String, String>();
    static {
        cache_extraData.put("", "");
    }
}
