package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;

/**
 * Videos related to a feeds video: their ids, and the videos themselves once loaded.
 */
public final class AppRelatedInfo extends JceStruct {
    static ArrayList<String> defaultRelatedIds = new ArrayList<String>();
    static ArrayList<AppRecommendedVideo> defaultRelatedList = new ArrayList<AppRecommendedVideo>();

    public ArrayList<String> relatedIds = null;
    public ArrayList<AppRecommendedVideo> relatedList = null;

    static {
        defaultRelatedIds.add("");
        defaultRelatedList.add(new AppRecommendedVideo());
    }

    public AppRelatedInfo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (null != this.relatedIds) {
            out.write(this.relatedIds, 0);
        }

        if (null != this.relatedList) {
            out.write(this.relatedList, 1);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.relatedIds = (ArrayList<String>) in.read((Object) defaultRelatedIds, 0, false);
        this.relatedList = (ArrayList<AppRecommendedVideo>) in.read((Object) defaultRelatedList, 1, false);
    }
}
