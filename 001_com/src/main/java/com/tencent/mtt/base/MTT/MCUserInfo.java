package com.tencent.mtt.base.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.io.Serializable;

/** A message centre user (kept in page arguments, so serializable). */
public final class MCUserInfo extends JceStruct implements Serializable {
    private static final long serialVersionUID = 1L;
    public String uid = "";
    public String guid = "";
    public String nickName = "";
    public String iconUrl = "";
    public String homeUrl = "";
    public String qua = "";
    public String originId = "";
    public String userName = "";
    public String accountId = "";
    public int accountType = 0;
    public String name = "";
    public int uidType = 0;
    public int userType = 0;
    public String homePageUrl = "";
    public String userId = "";
    public String avatarUrl = "";

    @Override
    public void writeTo(JceOutputStream out) {
        if (uid != null) {
            out.write(uid, 0);
        }
        if (guid != null) {
            out.write(guid, 1);
        }
        if (nickName != null) {
            out.write(nickName, 2);
        }
        if (iconUrl != null) {
            out.write(iconUrl, 3);
        }
        if (homeUrl != null) {
            out.write(homeUrl, 4);
        }
        if (qua != null) {
            out.write(qua, 5);
        }
        if (originId != null) {
            out.write(originId, 6);
        }
        if (userName != null) {
            out.write(userName, 7);
        }
        if (accountId != null) {
            out.write(accountId, 8);
        }
        out.write(accountType, 9);
        if (name != null) {
            out.write(name, 10);
        }
        out.write(uidType, 11);
        out.write(userType, 12);
        if (homePageUrl != null) {
            out.write(homePageUrl, 13);
        }
        if (userId != null) {
            out.write(userId, 14);
        }
        if (avatarUrl != null) {
            out.write(avatarUrl, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        uid = in.read(uid, 0, false);
        guid = in.read(guid, 1, false);
        nickName = in.read(nickName, 2, false);
        iconUrl = in.read(iconUrl, 3, false);
        homeUrl = in.read(homeUrl, 4, false);
        qua = in.read(qua, 5, false);
        originId = in.read(originId, 6, false);
        userName = in.read(userName, 7, false);
        accountId = in.read(accountId, 8, false);
        accountType = in.read(accountType, 9, false);
        name = in.read(name, 10, false);
        uidType = in.read(uidType, 11, false);
        userType = in.read(userType, 12, false);
        homePageUrl = in.read(homePageUrl, 13, false);
        userId = in.read(userId, 14, false);
        avatarUrl = in.read(avatarUrl, 15, false);
    }
}
