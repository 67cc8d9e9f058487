/*
 * Wraps one feed entry, made of a nested video struct, its comment list and display strings, and
 * serializes it as JCE tags 0 to 13. readFrom requires tags 0 to 2 and decodes the nested
 * AppRecommendedVideo and each AppCommentInfo through their own readFrom methods, so their
 * required tags must also be present in the stream. The static sample objects built in the class
 * initializer act as type templates for the struct, list and map tags.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AppFeedsRecommendedVideo extends JceStruct {
    static AppRecommendedVideo defaultVideo = new AppRecommendedVideo();
    static ArrayList<AppCommentInfo> defaultComments = new ArrayList();
    static Map<String, String> defaultExtInfo = null;
    static Map<String, String> defaultReportInfo = null;
    static ArrayList<AppTag> defaultTags = null;
    static ArrayList<String> defaultItems = null;

    public AppRecommendedVideo video = null;
    public ArrayList<AppCommentInfo> comments = null;
    public String videoId = "";
    public String title = "";
    public String coverUrl = "";
    public Map<String, String> extInfo = null;
    public Map<String, String> reportInfo = null;
    public int status = 0;
    public String shareUrl = "";
    public String source = "";
    public ArrayList<AppTag> tags = null;
    public String commentUrl = "";
    public ArrayList<String> feedbackItems = null;
    public ArrayList<String> commentItems = null;

    static {
        // A JCE reader learns what to decode from a sample struct, from the first element of a
        // sample list, or from the first entry of a sample map. Each collection template therefore
        // gets exactly one placeholder element or entry of the right type.
        defaultComments.add(new AppCommentInfo());
        defaultExtInfo = new HashMap();
        defaultExtInfo.put("", "");
        defaultReportInfo = new HashMap();
        defaultReportInfo.put("", "");
        defaultTags = new ArrayList();
        defaultTags.add(new AppTag());
        defaultItems = new ArrayList();
        defaultItems.add("");
    }

    public AppFeedsRecommendedVideo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // video, comments and videoId are written unguarded because readFrom requires tags 0 to 2.
        // The remaining reference fields are null-checked, and their tags are omitted when they
        // are null.
        out.write((JceStruct) this.video, 0);
        out.write(this.comments, 1);
        out.write(this.videoId, 2);
        if (null != this.title) {
            out.write(this.title, 3);
        }

        if (null != this.coverUrl) {
            out.write(this.coverUrl, 4);
        }

        if (null != this.extInfo) {
            out.write(this.extInfo, 5);
        }

        if (null != this.reportInfo) {
            out.write(this.reportInfo, 6);
        }

        // status is a primitive, so tag 7 is written every time. On read, a missing tag 7 leaves
        // the current value in place.
        out.write(this.status, 7);
        if (null != this.shareUrl) {
            out.write(this.shareUrl, 8);
        }

        if (null != this.source) {
            out.write(this.source, 9);
        }

        if (null != this.tags) {
            out.write(this.tags, 10);
        }

        if (null != this.commentUrl) {
            out.write(this.commentUrl, 11);
        }

        if (null != this.feedbackItems) {
            out.write(this.feedbackItems, 12);
        }

        if (null != this.commentItems) {
            out.write(this.commentItems, 13);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        this.video = (AppRecommendedVideo) in.read((JceStruct) defaultVideo, 0, true);
        // Each list element is decoded as an AppCommentInfo, so every comment in the stream must
        // carry that struct's required tags 0 to 3.
        this.comments = (ArrayList) in.read((Object) defaultComments, 1, true);
        this.videoId = in.readString(2, true);
        this.title = in.readString(3, false);
        this.coverUrl = in.readString(4, false);
        this.extInfo = (Map) in.read((Object) defaultExtInfo, 5, false);
        this.reportInfo = (Map) in.read((Object) defaultReportInfo, 6, false);
        this.status = in.read(this.status, 7, false);
        this.shareUrl = in.readString(8, false);
        this.source = in.readString(9, false);
        this.tags = (ArrayList) in.read((Object) defaultTags, 10, false);
        this.commentUrl = in.readString(11, false);
        // Tags 12 and 13 share the same string-list template, since both hold lists of strings.
        this.feedbackItems = (ArrayList) in.read((Object) defaultItems, 12, false);
        this.commentItems = (ArrayList) in.read((Object) defaultItems, 13, false);
    }
}
