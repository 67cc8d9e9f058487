package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * One entry of the follow tab: a single video (type 0) or a row of videos (type 1).
 */
public final class GetConcernTabVideosItems extends JceStruct {
    static ArrayList<AppFeedsRecommendedVideo> cache_videos;

    static {
        cache_videos = new ArrayList<AppFeedsRecommendedVideo>();
        cache_videos.add(new AppFeedsRecommendedVideo());
    }

    public int type = 0;
    public ArrayList<AppFeedsRecommendedVideo> videos = null;

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        if (this.videos != null) {
            out.write(this.videos, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, false);
        this.videos = (ArrayList<AppFeedsRecommendedVideo>) in.read((Object) cache_videos, 1, false);
    }
}
