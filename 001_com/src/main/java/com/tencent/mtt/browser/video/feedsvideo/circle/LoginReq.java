/*
 * Describes a login request as a Jce struct with sixteen tagged fields, three of them required,
 * plus nested ClientInfo and UserSession structs and an integer list. Static prototype instances
 * tell the input stream which types to decode the nested tags into, and readFrom and writeTo share
 * tags 0 to 15 in the same order. Fields left null, such as the client info, session, type list or
 * any nulled string, are omitted from the output.
 */
package com.tencent.mtt.browser.video.feedsvideo.circle;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

public final class LoginReq extends JceStruct
{
    static int defaultMode;
    static int defaultSource;
    /**
     * Shared templates passed to the stream reads for tags 6, 9 and 11 so it knows which struct or
     * list type to build.
     */
    static ClientInfo defaultClientInfo = new ClientInfo();
    static UserSession defaultSession;
    static ArrayList<Integer> defaultTypeList;

    public int uid;
    public String token;
    public int loginType;
    public String openId;
    public String nickname;
    public String avatarUrl;
    public ClientInfo clientInfo;
    public String ticket;
    public int pageSize;
    public UserSession session;
    public String traceId;
    public ArrayList<Integer> typeList;
    public String extra;
    public String accountId;
    public int platform;
    public String sourceId;

    /**
     * The list template holds one element, Integer 0, because the stream takes the element type to
     * decode from it.
     */
    static
    {
        int i = 0;
        defaultSession = new UserSession();
        defaultTypeList = new ArrayList<Integer>();
        defaultTypeList.add(Integer.valueOf(i));
    }

    /**
     * pageSize defaults to 10 and the nested struct and list fields to null, so a default request
     * sends no tags 6, 9 or 11.
     */
    public LoginReq()
    {
        this.uid = 0;
        this.token = "";
        this.loginType = 0;
        this.openId = "";
        this.nickname = "";
        this.avatarUrl = "";
        this.clientInfo = null;
        this.ticket = "";
        this.pageSize = 10;
        this.session = null;
        this.traceId = "";
        this.typeList = null;
        this.extra = "";
        this.accountId = "";
        this.platform = 0;
        this.sourceId = "";
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream)
    {
        // Tags 0 to 2 (uid, token, login type) are required; for optional primitives the current
        // field value is the fallback, so pageSize stays 10 when tag 8 is missing.
        this.uid = paramJceInputStream.read(this.uid, 0, true);
        this.token = paramJceInputStream.readString(1, true);
        this.loginType = paramJceInputStream.read(this.loginType, 2, true);
        this.openId = paramJceInputStream.readString(3, false);
        this.nickname = paramJceInputStream.readString(4, false);
        this.avatarUrl = paramJceInputStream.readString(5, false);
        this.clientInfo = (ClientInfo)paramJceInputStream.read(defaultClientInfo, 6, false);
        this.ticket = paramJceInputStream.readString(7, false);
        this.pageSize = paramJceInputStream.read(this.pageSize, 8, false);
        this.session = ((UserSession)paramJceInputStream.read(defaultSession, 9, false));
        this.traceId = paramJceInputStream.readString(10, false);
        this.typeList = ((ArrayList)paramJceInputStream.read(defaultTypeList, 11, false));
        this.extra = paramJceInputStream.readString(12, false);
        this.accountId = paramJceInputStream.readString(13, false);
        this.platform = paramJceInputStream.read(this.platform, 14, false);
        this.sourceId = paramJceInputStream.readString(15, false);
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream)
    {
        // The three required tags and the int fields pageSize and platform are written
        // unconditionally; every other field is skipped while null.
        paramJceOutputStream.write(this.uid, 0);
        paramJceOutputStream.write(this.token, 1);
        paramJceOutputStream.write(this.loginType, 2);
        if (this.openId != null)
            paramJceOutputStream.write(this.openId, 3);
        if (this.nickname != null)
            paramJceOutputStream.write(this.nickname, 4);
        if (this.avatarUrl != null)
            paramJceOutputStream.write(this.avatarUrl, 5);
        if (this.clientInfo != null)
            paramJceOutputStream.write(this.clientInfo, 6);
        if (this.ticket != null)
            paramJceOutputStream.write(this.ticket, 7);
        paramJceOutputStream.write(this.pageSize, 8);
        if (this.session != null)
            paramJceOutputStream.write(this.session, 9);
        if (this.traceId != null)
            paramJceOutputStream.write(this.traceId, 10);
        if (this.typeList != null)
            paramJceOutputStream.write(this.typeList, 11);
        if (this.extra != null)
            paramJceOutputStream.write(this.extra, 12);
        if (this.accountId != null)
            paramJceOutputStream.write(this.accountId, 13);
        paramJceOutputStream.write(this.platform, 14);
        if (this.sourceId != null)
            paramJceOutputStream.write(this.sourceId, 15);
    }
}
