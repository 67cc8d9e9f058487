/*
 * Describes a request for a page of feed videos and encodes it as JCE tags 0 to 18. Tags 0 to 4
 * are written unconditionally and required by readFrom. Later tags are optional, and their
 * reference fields are skipped on write when null. The nested account and profile structs and the
 * two string maps are decoded through static templates built in the class initializer.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;
import com.tencent.mtt.browser.video.feedsvideo.circle.AppUserAccount;

import java.util.HashMap;
import java.util.Map;

public final class GetAppFeedsVideosReq extends JceStruct {
    static int defaultFlags = 0;
    static Map<String, String> defaultExtMap = new HashMap();
    static AppUserAccount defaultAccount = null;
    static AppProfile defaultProfile = null;
    static Map<String, String> defaultParams = null;

    public String channelId = "";
    public String sessionId = "";
    /**
     * The default page size of 10 applies only to a newly built request. On read, tag 2 is
     * required, so the value from the stream replaces it.
     */
    public int pageSize = 10;
    public String lastCursor = "";
    public int sortType = 0;
    public boolean refresh = false;
    public Map<String, String> extParams = null;
    public String scene = "";
    public int tabId = 0;
    public AppUserAccount account = null;
    public String deviceId = "";
    /**
     * needRecommend defaults to true. Because readFrom passes the current value for optional tag
     * 11, a stream without that tag leaves it true on a new instance.
     */
    public boolean needRecommend = true;
    public AppProfile profile = null;

    /**
     * flags, reportParams and source get their initial values in the constructor rather than at
     * declaration, which has the same effect on a new object.
     */
    public int flags;
    public Map<String, String> reportParams;
    public String source;
    public String qua = "";
    public String guid = "";
    public String qbId = "";

    static {
        // The map templates carry one string pair each. The struct templates make AppUserAccount
        // and AppProfile the types decoded for tags 9 and 12.
        defaultExtMap.put("", "");
        defaultAccount = new AppUserAccount();
        defaultProfile = new AppProfile();
        defaultParams = new HashMap();
        defaultParams.put("", "");
    }

    public GetAppFeedsVideosReq() {
        this.flags = 0;
        this.reportParams = null;
        this.source = "";
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // channelId, sessionId and lastCursor are written unguarded because readFrom requires tags
        // 0, 1 and 3.
        out.write(this.channelId, 0);
        out.write(this.sessionId, 1);
        out.write(this.pageSize, 2);
        out.write(this.lastCursor, 3);
        out.write(this.sortType, 4);
        out.write(this.refresh, 5);
        if (null != this.extParams) {
            out.write(this.extParams, 6);
        }

        if (null != this.scene) {
            out.write(this.scene, 7);
        }

        out.write(this.tabId, 8);
        // account and profile are encoded through their own writeTo. A non-null profile must
        // therefore have its required tags 0 and 1 set.
        if (null != this.account) {
            out.write(this.account, 9);
        }

        if (null != this.deviceId) {
            out.write(this.deviceId, 10);
        }

        out.write(this.needRecommend, 11);
        if (null != this.profile) {
            out.write(this.profile, 12);
        }

        // flags at tag 13 is always written, while the strings after it are null-checked.
        out.write(this.flags, 13);
        if (null != this.reportParams) {
            out.write(this.reportParams, 14);
        }

        if (null != this.source) {
            out.write(this.source, 15);
        }

        if (null != this.qua) {
            out.write(this.qua, 16);
        }

        if (null != this.guid) {
            out.write(this.guid, 17);
        }

        if (null != this.qbId) {
            out.write(this.qbId, 18);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.channelId = in.readString(0, true);
        this.sessionId = in.readString(1, true);
        // pageSize and sortType use the required form of the primitive read, so a missing tag 2 or
        // 4 fails the decode instead of keeping the default.
        this.pageSize = in.read(this.pageSize, 2, true);
        this.lastCursor = in.readString(3, true);
        this.sortType = in.read(this.sortType, 4, true);
        this.refresh = in.read(this.refresh, 5, false);
        this.extParams = (Map) in.read((Object) defaultExtMap, 6, false);
        this.scene = in.readString(7, false);
        this.tabId = in.read(this.tabId, 8, false);
        this.account = (AppUserAccount) in.read((JceStruct) defaultAccount, 9, false);
        this.deviceId = in.readString(10, false);
        this.needRecommend = in.read(this.needRecommend, 11, false);
        // Tag 12 decodes through AppProfile.readFrom, which requires its own tags 0 and 1.
        this.profile = (AppProfile) in.read((JceStruct) defaultProfile, 12, false);
        this.flags = in.read(this.flags, 13, false);
        this.reportParams = (Map) in.read((Object) defaultParams, 14, false);
        this.source = in.readString(15, false);
        this.qua = in.readString(16, false);
        this.guid = in.readString(17, false);
        this.qbId = in.readString(18, false);
    }
}
