package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Clicked-video reports sent together.
 */
public final class ReportClickedVideosBatchReq extends JceStruct {
    static ArrayList<ReportClickedVideosReq> cache_videos;

    static {
        cache_videos = new ArrayList<ReportClickedVideosReq>();
        cache_videos.add(new ReportClickedVideosReq());
    }

    public String guid = "";
    public ArrayList<ReportClickedVideosReq> videos = null;

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.guid != null) {
            out.write(this.guid, 0);
        }
        if (this.videos != null) {
            out.write(this.videos, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.guid = in.readString(0, false);
        this.videos = (ArrayList<ReportClickedVideosReq>) in.read((Object) cache_videos, 1, false);
    }
}
