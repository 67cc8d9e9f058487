/*
 * Holds the full description of one recommended video and serializes it as JCE tags 0 to 51.
 * writeTo emits tags in ascending order, writing primitives unconditionally and skipping null
 * reference fields. readFrom consumes the same tags in the same order and requires only the first
 * six. Nested structs and maps are decoded through the class's static templates, so a new field
 * needs a matching write, a read at the same tag and, for a struct or collection, a template.
 */
package com.tencent.mtt.browser.video.feedsvideo.MTT;

import com.taf.JceInputStream;
import com.taf.JceOutputStream;
import com.taf.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Large video record. Tags 0 to 5 are required on read; tags 6 to 51 are optional.
 */
public final class AppRecommendedVideo extends JceStruct {
    static int defaultRank = 0;
    static int defaultWeight = 0;
    /**
     * Templates for readFrom: each map gets one placeholder entry so the reader knows its key and
     * value types, and each struct instance names the type to build. They are filled once in the
     * static block and shared by every call to readFrom.
     */
    static Map<String, String> defaultProps = new HashMap();
    static AppVideoAdInfo defaultAdInfo = null;
    static Map<String, String> defaultReport = null;
    static AppRecommendedVideoCircleInfo defaultCircleInfo = null;
    static AppRecommendedVideoCDNInfo defaultCdnInfo = null;
    static Map<Long, Double> defaultScores = null;
    static Map<String, String> defaultLabels = null;
    static AppVideoUserInfo defaultUserInfo = null;
    static AppRelatedInfo defaultRelatedInfo = null;
    static Map<String, String> defaultStatKey = null;

    public long videoId = 0L;
    public int playCount = 0;
    public int videoType = 0;
    public String title = "";
    public String coverUrl = "";
    public String videoUrl = "";
    public int definition = 0;
    public boolean isLive = false;
    public int publishTime = 0;
    public int category = 0;
    public int channelId = 0;
    public int subCategory = 0;
    public String author = "";
    public String authorId = "";
    public int likeCount = 0;
    public int commentCount = 0;
    public Map<String, String> extInfo = null;
    public int shareCount = 0;
    public String shareUrl = "";
    public String jumpUrl = "";
    public int rank = 0;
    public boolean autoPlay = false;
    public AppVideoAdInfo adInfo = null;
    public String tag = "";
    public String summary = "";
    public String location = "";
    public String source = "";
    public boolean isFollowed = false;
    public Map<String, String> reportInfo = null;
    public AppRecommendedVideoCircleInfo circleInfo = null;
    public AppRecommendedVideoCDNInfo cdnInfo = null;
    public Map<Long, Double> scores = null;
    public Map<String, String> labels = null;
    public String sessionId = "";
    public String refererUrl = "";
    public AppVideoUserInfo userInfo = null;
    public String userName = "";
    public boolean hasRelated = false;
    public AppRelatedInfo relatedInfo = null;
    public int duration = 0;
    public int videoFormat = 0;
    public String shareText = "";
    public String authorName = "";
    public Map<String, String> statKey = null;
    public String playConfigData = "";
    public String tags = "";
    public String commentUrl = "";
    public String webUrl = "";
    public String pageUrl = "";
    public String playUrl = "";
    public String extraInfo = "";
    public String sourceIcon = "";

    static {
        defaultProps.put("", "");
        defaultAdInfo = new AppVideoAdInfo();
        defaultReport = new HashMap();
        defaultReport.put("", "");
        defaultCircleInfo = new AppRecommendedVideoCircleInfo();
        defaultCdnInfo = new AppRecommendedVideoCDNInfo();
        defaultScores = new HashMap();
        // The single Long-to-Double entry makes tag 31 decode with long keys and double values.
        defaultScores.put(0L, 0.0);
        defaultLabels = new HashMap();
        defaultLabels.put("", "");
        defaultUserInfo = new AppVideoUserInfo();
        defaultRelatedInfo = new AppRelatedInfo();
        defaultStatKey = new HashMap();
        defaultStatKey.put("", "");
    }

    public AppRecommendedVideo() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Tags 0 to 11 are written unconditionally. Tags 0 to 5 must be present for readFrom to
        // succeed, and tags 6 to 11 are primitives that always hold a value.
        out.write(this.videoId, 0);
        out.write(this.playCount, 1);
        out.write(this.videoType, 2);
        out.write(this.title, 3);
        out.write(this.coverUrl, 4);
        out.write(this.videoUrl, 5);
        out.write(this.definition, 6);
        out.write(this.isLive, 7);
        out.write(this.publishTime, 8);
        out.write(this.category, 9);
        out.write(this.channelId, 10);
        out.write(this.subCategory, 11);
        // From tag 12 on, each reference field is written only when non-null. A dropped tag is
        // accepted on read because every tag above 5 is optional.
        if (null != this.author) {
            out.write(this.author, 12);
        }

        if (null != this.authorId) {
            out.write(this.authorId, 13);
        }

        out.write(this.likeCount, 14);
        out.write(this.commentCount, 15);
        if (null != this.extInfo) {
            out.write(this.extInfo, 16);
        }

        out.write(this.shareCount, 17);
        if (null != this.shareUrl) {
            out.write(this.shareUrl, 18);
        }

        if (null != this.jumpUrl) {
            out.write(this.jumpUrl, 19);
        }

        // rank and autoPlay are primitives, so tags 20 and 21 appear in every output, even when
        // they hold their defaults.
        out.write(this.rank, 20);
        out.write(this.autoPlay, 21);
        // Nested structs such as adInfo are encoded through their own writeTo. When adInfo is
        // present, its required tag 0 (adId) must therefore be set.
        if (null != this.adInfo) {
            out.write(this.adInfo, 22);
        }

        if (null != this.tag) {
            out.write(this.tag, 23);
        }

        if (null != this.summary) {
            out.write(this.summary, 24);
        }

        if (null != this.location) {
            out.write(this.location, 25);
        }

        if (null != this.source) {
            out.write(this.source, 26);
        }

        // The primitive tags placed between the optional fields (27, 37, 39, 40) are written in
        // their numeric position. This keeps the whole output in strict ascending tag order, which
        // the reads in readFrom follow.
        out.write(this.isFollowed, 27);
        if (null != this.reportInfo) {
            out.write(this.reportInfo, 28);
        }

        if (null != this.circleInfo) {
            out.write(this.circleInfo, 29);
        }

        if (null != this.cdnInfo) {
            out.write(this.cdnInfo, 30);
        }

        if (null != this.scores) {
            out.write(this.scores, 31);
        }

        if (null != this.labels) {
            out.write(this.labels, 32);
        }

        if (null != this.sessionId) {
            out.write(this.sessionId, 33);
        }

        if (null != this.refererUrl) {
            out.write(this.refererUrl, 34);
        }

        if (null != this.userInfo) {
            out.write(this.userInfo, 35);
        }

        if (null != this.userName) {
            out.write(this.userName, 36);
        }

        out.write(this.hasRelated, 37);
        if (null != this.relatedInfo) {
            out.write(this.relatedInfo, 38);
        }

        out.write(this.duration, 39);
        out.write(this.videoFormat, 40);
        if (null != this.shareText) {
            out.write(this.shareText, 41);
        }

        if (null != this.authorName) {
            out.write(this.authorName, 42);
        }

        if (null != this.statKey) {
            out.write(this.statKey, 43);
        }

        if (null != this.playConfigData) {
            out.write(this.playConfigData, 44);
        }

        if (null != this.tags) {
            out.write(this.tags, 45);
        }

        if (null != this.commentUrl) {
            out.write(this.commentUrl, 46);
        }

        if (null != this.webUrl) {
            out.write(this.webUrl, 47);
        }

        if (null != this.pageUrl) {
            out.write(this.pageUrl, 48);
        }

        if (null != this.playUrl) {
            out.write(this.playUrl, 49);
        }

        if (null != this.extraInfo) {
            out.write(this.extraInfo, 50);
        }

        if (null != this.sourceIcon) {
            out.write(this.sourceIcon, 51);
        }

    }

    @Override
    public void readFrom(JceInputStream in) {
        // Reads must stay in ascending tag order to match writeTo. Each optional primitive passes
        // its current value as the fallback, so on a fresh object a missing tag leaves 0 or false.
        this.videoId = in.read(this.videoId, 0, true);
        this.playCount = in.read(this.playCount, 1, true);
        this.videoType = in.read(this.videoType, 2, true);
        // Tags 3 to 5 are the only required strings, so a record missing title, coverUrl or
        // videoUrl fails to decode.
        this.title = in.readString(3, true);
        this.coverUrl = in.readString(4, true);
        this.videoUrl = in.readString(5, true);
        this.definition = in.read(this.definition, 6, false);
        this.isLive = in.read(this.isLive, 7, false);
        this.publishTime = in.read(this.publishTime, 8, false);
        this.category = in.read(this.category, 9, false);
        this.channelId = in.read(this.channelId, 10, false);
        this.subCategory = in.read(this.subCategory, 11, false);
        this.author = in.readString(12, false);
        this.authorId = in.readString(13, false);
        this.likeCount = in.read(this.likeCount, 14, false);
        this.commentCount = in.read(this.commentCount, 15, false);
        // Tag 16 is decoded with the defaultProps template and tag 28 with defaultReport. Both
        // declare string keys and string values.
        this.extInfo = (Map) in.read((Object) defaultProps, 16, false);
        this.shareCount = in.read(this.shareCount, 17, false);
        this.shareUrl = in.readString(18, false);
        this.jumpUrl = in.readString(19, false);
        this.rank = in.read(this.rank, 20, false);
        this.autoPlay = in.read(this.autoPlay, 21, false);
        // Struct tags 22, 29, 30, 35 and 38 are decoded from their templates through the matching
        // class's readFrom. For example, a present tag 22 must contain AppVideoAdInfo's required
        // tag 0.
        this.adInfo = (AppVideoAdInfo) in.read((JceStruct) defaultAdInfo, 22, false);
        this.tag = in.readString(23, false);
        this.summary = in.readString(24, false);
        this.location = in.readString(25, false);
        this.source = in.readString(26, false);
        this.isFollowed = in.read(this.isFollowed, 27, false);
        this.reportInfo = (Map) in.read((Object) defaultReport, 28, false);
        this.circleInfo = (AppRecommendedVideoCircleInfo) in.read((JceStruct) defaultCircleInfo, 29, false);
        this.cdnInfo = (AppRecommendedVideoCDNInfo) in.read((JceStruct) defaultCdnInfo, 30, false);
        this.scores = (Map) in.read((Object) defaultScores, 31, false);
        this.labels = (Map) in.read((Object) defaultLabels, 32, false);
        this.sessionId = in.readString(33, false);
        this.refererUrl = in.readString(34, false);
        this.userInfo = (AppVideoUserInfo) in.read((JceStruct) defaultUserInfo, 35, false);
        this.userName = in.readString(36, false);
        this.hasRelated = in.read(this.hasRelated, 37, false);
        this.relatedInfo = (AppRelatedInfo) in.read((JceStruct) defaultRelatedInfo, 38, false);
        this.duration = in.read(this.duration, 39, false);
        this.videoFormat = in.read(this.videoFormat, 40, false);
        this.shareText = in.readString(41, false);
        this.authorName = in.readString(42, false);
        // statKey at tag 43 uses its own string-to-string template, of the same shape as the other
        // string maps.
        this.statKey = (Map) in.read((Object) defaultStatKey, 43, false);
        this.playConfigData = in.readString(44, false);
        this.tags = in.readString(45, false);
        this.commentUrl = in.readString(46, false);
        this.webUrl = in.readString(47, false);
        this.pageUrl = in.readString(48, false);
        this.playUrl = in.readString(49, false);
        this.extraInfo = in.readString(50, false);
        // sourceIcon at tag 51 is the last read. Any new field must follow at a higher tag in both
        // methods so the ascending order is kept.
        this.sourceIcon = in.readString(51, false);
    }
}
