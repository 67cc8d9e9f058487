/*
 * Carries the response to a feed-video request as JCE tags 0 to 8, with a required return code and
 * video list followed by optional data. Decoding the list runs AppFeedsRecommendedVideo.readFrom
 * for each element, which in turn decodes an AppRecommendedVideo. A single response must therefore
 * satisfy the required tags at all three levels.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class GetAppFeedsVideosRsp extends JceStruct {
    static int defaultStatus = 0;
    static ArrayList<AppFeedsRecommendedVideo> defaultVideos = new ArrayList();
    static AppProfile defaultProfile = null;
    static ArrayList<AppProfile> defaultProfiles = null;
    static AppFeedsCircleInfo defaultCircleInfo = null;
    static Map<String, String> defaultExtMap = null;

    public int retCode = 0;
    public ArrayList<AppFeedsRecommendedVideo> videos = null;
    public AppProfile profile = null;
    public ArrayList<AppProfile> profiles = null;
    public String errMsg = "";
    public String nextCursor = "";
    public AppFeedsCircleInfo circleInfo = null;
    public Map<String, String> extInfo = null;
    public int hasMore = 0;

    static {
        // Each collection template holds one sample element. defaultProfile and defaultCircleInfo
        // give the struct types for tags 2 and 6.
        defaultVideos.add(new AppFeedsRecommendedVideo());
        defaultProfile = new AppProfile();
        defaultProfiles = new ArrayList();
        defaultProfiles.add(new AppProfile());
        defaultCircleInfo = new AppFeedsCircleInfo();
        defaultExtMap = new HashMap();
        defaultExtMap.put("", "");
    }

    public GetAppFeedsVideosRsp() {
    }


    @Override
    public void writeTo(JceOutputStream out) {
        // retCode and videos are written unguarded because readFrom requires tags 0 and 1. hasMore
        // is a primitive and is written last, at tag 8.
        out.write(this.retCode, 0);
        out.write(this.videos, 1);
        if (null != this.profile) {
            out.write(this.profile, 2);
        }

        if (null != this.profiles) {
            out.write(this.profiles, 3);
        }

        if (null != this.errMsg) {
            out.write(this.errMsg, 4);
        }

        if (null != this.nextCursor) {
            out.write(this.nextCursor, 5);
        }

        if (null != this.circleInfo) {
            out.write(this.circleInfo, 6);
        }

        if (null != this.extInfo) {
            out.write(this.extInfo, 7);
        }

        out.write(this.hasMore, 8);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.retCode = in.read(this.retCode, 0, true);
        // The list template's element is an AppFeedsRecommendedVideo, so each element must carry
        // that class's required tags 0 to 2.
        this.videos = (ArrayList) in.read((Object) defaultVideos, 1, true);
        this.profile = (AppProfile) in.read((JceStruct) defaultProfile, 2, false);
        this.profiles = (ArrayList) in.read((Object) defaultProfiles, 3, false);
        this.errMsg = in.readString(4, false);
        this.nextCursor = in.readString(5, false);
        this.circleInfo = (AppFeedsCircleInfo) in.read((JceStruct) defaultCircleInfo, 6, false);
        this.extInfo = (Map) in.read((Object) defaultExtMap, 7, false);
        // hasMore is an int, not a boolean. A missing tag 8 keeps the current value, which is 0 on
        // a new instance.
        this.hasMore = in.read(this.hasMore, 8, false);
    }
}
