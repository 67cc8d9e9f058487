package com.tencent.mtt.browser.push.facade;

import com.tencent.common.utils.StringUtils;

import java.io.Serializable;

public class PushAppInfo implements Serializable {
    public String name;
    public String uid;
    public int id;
    public int onoff;
    public int mask;

    /**
     * name starts empty rather than null; the other constructor stores whatever name it is given,
     * including null.
     */
    public PushAppInfo() {
        this.name = "";
    }

    public PushAppInfo(int id, String name, int onoff, int mask) {
        this.name = "";
        this.id = id;
        this.name = name;
        this.onoff = onoff;
        this.mask = mask;
    }

    /**
     * For example, mask 3 sets both bit 0 and bit 1; mask 2 sets only bit 1.
     */
    public boolean isMaskBit0Set() {
        return (mask & 1) != 0;
    }

    public boolean isMaskBit1Set() {
        return (mask & 2) != 0;
    }

    public boolean isOnoffBit0Set() {
        return (onoff & 1) != 0;
    }

    /**
     * Changes only bit 1: onoff 1 becomes 3 when set, and 3 becomes 1 when cleared.
     */
    public void setOnoffBit1(boolean set) {
        if (set)
            onoff |= 2;
        else
            onoff &= ~2;
    }

    public boolean isOnoffBit1Set() {
        return (onoff & 2) != 0;
    }

    //用服务器返回的数据更新本地字段，有变化时返回true
    public boolean updateFrom(PushAppInfo pb) {
        boolean result = false;

        if (mask != pb.mask) {
            mask = pb.mask;
            result = true;
        }
        if (onoff != pb.onoff) {
            onoff = pb.onoff;
            result = true;
        }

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
        // onoff and mask print in hex: mask 10 shows as "a".
        return String.format("{name:%s, uid:%s, id:%d, onoff:%x, mask:%x}",
                name, uid, id, onoff, mask);
    }
}
