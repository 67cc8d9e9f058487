package com.tencent.mtt.browser.openplatform.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import java.util.ArrayList;

/**
 * Signs a game in with the browser account.
 */
public final class QBGameCenterLoginRequest extends JceStruct {
    public String appId = "";
    public String appUrl = "";
    public String appData = "";
    public String userId = "";
    public String openId = "";
    public ArrayList<Integer> privileges = null;
    public String appSign = "";
    public String sourceChannel = "";
    public String channel = "";
    public QBGameCenterTokenVerify tokenVerify = null;

    public QBGameCenterLoginRequest() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.appId != null) {
            out.write(this.appId, 0);
        }
        if (this.appUrl != null) {
            out.write(this.appUrl, 1);
        }
        if (this.appData != null) {
            out.write(this.appData, 2);
        }
        if (this.userId != null) {
            out.write(this.userId, 3);
        }
        if (this.openId != null) {
            out.write(this.openId, 4);
        }
        if (this.privileges != null) {
            out.write(this.privileges, 5);
        }
        if (this.appSign != null) {
            out.write(this.appSign, 6);
        }
        if (this.sourceChannel != null) {
            out.write(this.sourceChannel, 7);
        }
        if (this.channel != null) {
            out.write(this.channel, 8);
        }
        if (this.tokenVerify != null) {
            out.write(this.tokenVerify, 9);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.appId = in.readString(0, false);
        this.appUrl = in.readString(1, false);
        this.appData = in.readString(2, false);
        this.userId = in.readString(3, false);
        this.openId = in.readString(4, false);
        this.privileges = in.readList(cache_privileges, 5, false);
        this.appSign = in.readString(6, false);
        this.sourceChannel = in.readString(7, false);
        this.channel = in.readString(8, false);
        this.tokenVerify = (QBGameCenterTokenVerify) in.read(cache_tokenVerify, 9, false);
    }

    static ArrayList<Integer> cache_privileges = new ArrayList<Integer>();
    static {
        cache_privileges.add(0);
    }
    static QBGameCenterTokenVerify cache_tokenVerify = new QBGameCenterTokenVerify();
}
