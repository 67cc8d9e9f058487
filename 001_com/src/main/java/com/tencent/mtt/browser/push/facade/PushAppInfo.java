/*
 * Serializable per-app push record whose code and offCode are bit sets. In code, bit 0 reads as
 * checked and bit 1 as enabled. In offCode, bit 0 reads as on-changed and bit 1 as off-changed.
 * update merges a server copy into this record and reports whether anything changed.
 */
package com.tencent.mtt.browser.push.facade;

import com.tencent.common.utils.StringUtils;

import java.io.Serializable;

public class PushAppInfo implements Serializable {
    public String name;
    public String uid;
    public int appId;
    public int code;
    public int offCode;

    public PushAppInfo() {
        this.name = "";
    }

    public PushAppInfo(int appId, String name, int code, int offCode) {
        // The caller's name replaces the empty default and may itself be null.
        this.name = "";
        this.appId = appId;
        this.name = name;
        this.code = code;
        this.offCode = offCode;
    }

    /**
     * For example, offCode 3 sets both bit 0 and bit 1; offCode 2 sets only bit 1.
     */
    public boolean isOnChanged() {
        return (offCode & 1) != 0;
    }

    public boolean isOffChanged() {
        return (offCode & 2) != 0;
    }

    public boolean isOnChecked() {
        return (code & 1) != 0;
    }

    /**
     * Changes only bit 1: code 1 becomes 3 when set, and 3 becomes 1 when cleared.
     */
    public void setEnabled(boolean set) {
        if (set)
            code |= 2;
        else
            code &= ~2;
    }

    public boolean isEnabled() {
        return (code & 2) != 0;
    }

    //用服务器返回的数据更新本地字段，有变化时返回true
    public boolean update(PushAppInfo pb) {
        boolean result = false;

        // Each field that differs is copied and marks a change. For example, local offCode 1
        // against incoming 3 becomes 3, and update returns true.
        if (offCode != pb.offCode) {
            offCode = pb.offCode;
            result = true;
        }
        if (code != pb.code) {
            code = pb.code;
            result = true;
        }

        // An empty incoming name never overwrites the local one. uid, by contrast, is copied
        // whenever StringUtils.isStringEqual reports a difference, with no empty-value guard.
        if (!StringUtils.isEmpty(pb.name) && !pb.name.equals(name)) {//服务器下发空的字段时采用本地数据
            name = pb.name;
            result = true;
        }
        if (!StringUtils.isStringEqual(uid, pb.uid)) {
            uid = pb.uid;
            result = true;
        }
        return result;
    }

    public String toString() {
        // code and offCode print in hex: offCode 10 shows as "a".
        return String.format("{name:%s, uid:%s, id:%d, onoff:%x, mask:%x}",
                name, uid, appId, code, offCode);
    }
}
